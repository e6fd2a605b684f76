/*
 * Binds a list that shows game rows first and benefit rows after them, and opens a detail screen
 * or a "level required" dialog when a row is tapped. Each row's view type comes from the runtime
 * class of its item. Game rows reuse the list row's view lookups and click setup, but they
 * override how the row is filled and what a tap does. The user's current level, read from the
 * session, decides whether a row is drawn as locked and whether a tap opens its details. One
 * static flag is shared by every holder and every adapter instance, and it blocks a second tap
 * until the first tap's navigation or dialog has finished.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Game;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.TiersFragment;
import com.ixbevio.ui.fragments.children.benefits.TiersStep1Fragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.children.games.GameFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BenefitsAdapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder>
{

	/**
	 * getItemViewType returns TYPE_GAME for Game items and TYPE_LIST for all other items, and
	 * onCreateViewHolder inflates the game layout only for TYPE_GAME.
	 */
	private static final int TYPE_GAME = 1;
	private static final int TYPE_LIST = 2;
	/**
	 * Static, so a tap on any row of any instance locks every row; each click path must set it
	 * back to true or taps stay ignored.
	 */
	private static boolean isClickable;


	public BenefitsAdapter(@NonNull Context context, @NonNull Benefit[] benefits, Game[] games)
	{
		super(context, prepareValues(benefits, games));
		// Resets the shared lock, so a lock left set by an earlier list does not carry over.
		isClickable = true;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == TYPE_GAME)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_benefits_games_item_game, parent, false);
			return new GameViewHolder(view);
		}
		else
		{
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_benefits_games_item_list, parent, false);
			return new ListViewHolder(view);
		}

	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		Object model = getItem(position);

		// Each holder casts the model to its own type, which only works because getItemViewType
		// and onCreateViewHolder pair Game items with GameViewHolder.
		if (holder instanceof BaseViewHolder) ((BaseViewHolder) holder).update(model);
	}


	@Override
	public int getItemViewType(int position)
	{
		Object model = getItem(position);

		return (model instanceof Game) ? TYPE_GAME : TYPE_LIST;
	}


	/**
	 * Games are placed before benefits: with 2 games and 3 benefits the result has 5 items, where
	 * positions 0–1 are games and 2–4 are benefits.
	 */
	public static Object[] prepareValues(Benefit[] benefits, Game[] games)
	{
		List<Object> objects = new ArrayList<Object>();

		objects.addAll(Arrays.asList(games));
		objects.addAll(Arrays.asList(benefits));
		return objects.toArray(new Object[objects.size()]);
	}


	public class BaseViewHolder extends RecyclerView.ViewHolder
	{
		BaseViewHolder(View itemView)
		{
			super(itemView);
		}


		/**
		 * Does nothing by default; subclasses fill their views here.
		 */
		public void update(Object model)
		{
		}
	}


	public class ListViewHolder extends BaseViewHolder implements View.OnClickListener
	{

		protected final RelativeLayout conDetails;
		protected final LottieImageView imgType;
		protected final TextView txtAlt;
		protected final ImageView imgAlt;
		protected final TextView txtAction;
		protected final RelativeLayout conDisable;
		protected final TextSwitcher txtLevel;


		/**
		 * Also runs for game rows; txtLevel is set up only when the inflated layout has it, which
		 * is why it is null-checked.
		 */
		ListViewHolder(View convertView)
		{
			super(convertView);
			conDetails = convertView.findViewById(R.id.con_details);
			imgType = convertView.findViewById(R.id.img_type);
			imgAlt = convertView.findViewById(R.id.img_alt);
			txtAlt = convertView.findViewById(R.id.txt_alt);
			txtAction = convertView.findViewById(R.id.txt_action);
			conDisable = convertView.findViewById(R.id.con_disable);
			txtLevel = convertView.findViewById(R.id.txt_level);

			if (txtLevel != null)
			{
				txtLevel.setFactory(new BenefitViewFactory());
				txtLevel.setInAnimation(context, android.R.anim.fade_in);
				txtLevel.setOutAnimation(context, android.R.anim.fade_out);
			}

			AppAppearence.apply(context, txtAction, AppAppearence.FONT_BOLD);
			AppAppearence.apply(context, txtAlt, AppAppearence.FONT_BOLD);

			// The whole row takes taps; onClick looks up the item again from the adapter position
			// at tap time.
			convertView.setOnClickListener(this);
		}


		@Override
		public void update(Object model)
		{
			Benefit benefit = (Benefit) model;

			updateContainer(benefit);
			updateAction(benefit);
			updateImage(benefit);
			updateLevel(benefit);
		}


		private void updateContainer(Benefit benefit)
		{
			// Benefit rows the user's level has not unlocked get the disabled background.
			int drawable = (benefit.isLevel(AppSession.getUser().getLevel().getId())) ? R.drawable.btn_default_xxlarge : R.drawable.btn_default_xxlarge_disabled;
			ViewUtils.setBackground(context, conDetails, drawable);
		}


		private void updateAction(Benefit benefit)
		{
			txtAction.setText(benefit.getAction());
		}


		private void updateImage(final Benefit model)
		{
			// Unlocked rows use the normal image and locked rows use the disabled image. A locked
			// benefit with no disabled image falls back to the normal image tinted gray; for
			// example, disabled image null and normal image set gives a gray-filtered normal
			// image.
			String url = (model.isLevel(AppSession.getUser().getLevel().getId())) ? model.getImage() : model.getImageDisable();
			final boolean isFilter;

			if (url != null)
				isFilter = false;
			else
			{
				url = model.getImage();    // Sin imagen de desactivado se usa la normal con filtro gris
				isFilter = true;
			}

			if (url != null)
			{
				imgType.download(url, new ImageUtils.ImageCallback()
				{
					@Override
					public void onImage(Throwable throwable, Bitmap bitmap)
					{
						if (throwable != null)
							updateImageAlt(model, throwable != null);
						else
						{
							// A recycled holder may still show an earlier row's title or filter.
							updateImageAlt(model, false);
							if (isFilter)
								imgType.getImage().setColorFilter(ResourcesUtils.getColor(context, R.color.gray));
							else
								imgType.getImage().clearColorFilter();
						}
					}
				});
			} else
				updateImageAlt(model, false);
		}


		/**
		 * error true swaps the image for a placeholder plus the benefit title; false shows the
		 * image again and clears the title text.
		 */
		private void updateImageAlt(Benefit benefit, boolean error)
		{

			if (error)
			{
				imgType.setVisibility(View.GONE);
				imgAlt.setVisibility(View.VISIBLE);
				txtAlt.setVisibility(View.VISIBLE);
				txtAlt.setText(benefit.getTitle());
			} else
			{
				imgType.setVisibility(View.VISIBLE);
				imgAlt.setVisibility(View.GONE);
				txtAlt.setVisibility(View.GONE);
				txtAlt.setText("");
			}
		}


		private void updateLevel(Benefit benefit)
		{

			// Locked rows show the overlay with the required level id in place of the action text;
			// unlocked rows hide the overlay.
			if (!benefit.isLevel(AppSession.getUser().getLevel().getId()))
			{
				ViewUtils.visible(conDisable);
				ViewUtils.gone(txtAction);
				txtLevel.setText(benefit.getLevel().getId().toString());
			} else
			{
				ViewUtils.gone(conDisable);
				ViewUtils.visible(txtAction);
			}
		}


		/**
		 * Supplies the TextViews that the switcher fades between when the level text changes.
		 */
		private final class BenefitViewFactory implements ViewSwitcher.ViewFactory
		{

			@Override
			public View makeView()
			{
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				tv.setTextAppearance(context, R.style.AppTheme_Text_XXSmall);
				AppAppearence.apply(context, tv, AppAppearence.FONT_BOLD, ResourcesUtils.getColor(context, R.color.orange));
				return tv;
			}
		}


		@Override
		public void onClick(View v)
		{
			Object model = BenefitsAdapter.this.getItem(getAdapterPosition());
			// The instanceof check also rejects null, so the separate null test adds nothing.
			boolean isModel = (model != null && model instanceof Benefit);

			if (isClickable && isModel)
			{
				// Locks every row before navigating, so a double tap cannot start two fragments.
				isClickable = false;

				Benefit benefit = (Benefit) model;
				boolean isLevel = benefit.isLevel(AppSession.getUser().getLevel().getId());

				if (!isLevel)
				{
					DialogUtils.error((MainActivity) context, ResourcesUtils.getString(context, R.string.benefit_locked_description), null, ResourcesUtils.getString(context, R.string.benefit_locked_btn_confirm), null);

					// This dialog gets no callback, so the lock is released right after it is
					// shown.
					isClickable = true;
				} else
					pushDetails(benefit);
			}
		}


		private void pushDetails(Benefit benefit)
		{
			MainActivity activity = (MainActivity) context;

			if (benefit.isPerStep())
				activity.startFragment(TiersStep1Fragment.newInstance(benefit), true, AppConstants.Transition.SLIDE);
			else
				activity.startFragment(TiersFragment.newInstance(benefit), true, AppConstants.Transition.SLIDE);

			// Released after startFragment returns.
			isClickable = true;
		}
	}

	/**
	 * Inherits the list row's view lookups and click registration; a game row fills only the
	 * action text and the image.
	 */
	public class GameViewHolder extends ListViewHolder
	{

		GameViewHolder(View convertView)
		{
			super(convertView);
		}


		@Override
		public void update(Object model)
		{
			Game game = (Game) model;

			updateAction(game);
			updateImage(game);
		}


		private void updateAction(Game game)
		{
			txtAction.setText(game.getAction());
		}


		private void updateImage(final Game model)
		{
			// A null small image goes straight to the placeholder plus the game title, as does a
			// failed download.
			String url = model.getImageSmall();

			if (url != null)
			{
				imgType.download(url, new ImageUtils.ImageCallback()
				{
					@Override
					public void onImage(Throwable throwable, Bitmap bitmap)
					{
						if (throwable != null)
							updateImageAlt(model);
						else
						{
							// A recycled holder may still show an earlier row's title.
							imgType.setVisibility(View.VISIBLE);
							imgAlt.setVisibility(View.GONE);
							txtAlt.setVisibility(View.GONE);
						}
					}
				});
			} else
				updateImageAlt(model); // Icono generico
		}


		private void updateImageAlt(Game game)
		{
			imgType.setVisibility(View.GONE);
			imgAlt.setVisibility(View.VISIBLE);
			txtAlt.setVisibility(View.VISIBLE);
			txtAlt.setText(game.getTitle());
		}


		@Override
		public void onClick(View v)
		{
			Object model = BenefitsAdapter.this.getItem(getAdapterPosition());
			boolean isModel = (model != null && model instanceof Game);

			if (isClickable && isModel)
			{
				isClickable = false;

				Game game = (Game) model;
				// The level test here is asked of the user with the game's level id, while benefit
				// rows ask the benefit with the user's level id.
				boolean isLevel = AppSession.getUser().isLevel(game.getLevel().getId());

				if (!isLevel) pushLevelRequired(game);
				else pushDetails(game);
			}
		}


		private void pushDetails(Game game)
		{
			((MainActivity) context).startFragment(GameFragment.newInstance(game), true, AppConstants.Transition.SLIDE);
			isClickable = true;
		}


		private void pushLevelRequired(Game game)
		{
			MainActivity activity = (MainActivity) context;
			String description = ResourcesUtils.getString(activity, R.string.game_level_required_subtitle, game.getLevel().getId());
			String btnSubmit = ResourcesUtils.getString(activity, R.string.game_level_required_btn_confirm);

			// The lock is released only when this dialog is dismissed, and tapping submit goes
			// through the same dismiss path.
			DialogUtils.error(activity, description, null, btnSubmit, new DialogFragment.DialogCallback(activity.getSupportFragmentManager())
			{
				@Override
				public void onSubmitTapped()
				{
					onDismissDialog();
				}


				@Override
				public void onDismissDialog()
				{
					isClickable = true;
					super.onDismissDialog();
				}
			});
		}
	}
}
