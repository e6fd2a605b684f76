/*
 * Shows one game as a list of sections in a RecyclerView, and the GameDetail array passed in sets
 * which sections appear and in what order. Each mode's getType serves as the view type, so
 * onCreateViewHolder picks a header or an action holder from it. Every binding forces the row to
 * span the whole staggered grid. All holders read the same adapter-wide Game, which update pushes
 * into them on bind and again each time a row is attached to the window. The action row's button
 * opens the jackpot game screen through the hosting MainActivity.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.enums.GameDetail;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.games.JackpotGameFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class GameAdapter
   extends BaseRecyclerAdapter<GameDetail, RecyclerView.ViewHolder>
{
   /**
    * The single game that every section renders. It is fixed for the adapter's lifetime, so
    * holders can read it in their constructors as well as in update.
    */
   private final Game game;

   public GameAdapter(@NonNull Context context, @NonNull Game game, @NonNull GameDetail[] modes)
   {
      super(context, modes);

      this.game = game;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      if (viewType == GameDetail.HEADER.getType())
      {
         return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_game_item_header, parent, false));
      }
      else if (viewType == GameDetail.ACTION.getType())
      {
         return new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_game_item_action, parent, false));
      }
      // Any mode other than HEADER or ACTION ends here, so the modes given to this adapter should
      // be limited to those two.
      return null;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
   {
      updateSpan(holder);

      if (holder instanceof BaseViewHolder)
      {
         ((BaseViewHolder) holder).update(game);
      }
   }

   /**
    * A row that is reattached after scrolling is refreshed again. On first display this follows
    * onBindViewHolder, so update runs twice and must give the same result when repeated.
    */
   @Override
   public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
   {
      super.onViewAttachedToWindow(holder);

      if (holder instanceof BaseViewHolder)
      {
         ((BaseViewHolder) holder).update(game);
      }
   }

   private void updateSpan(RecyclerView.ViewHolder holder)
   {
      try
      {
         View view = holder.itemView;

         if (view != null)
         {
            // Fix Layout (other layout params end up in the catch)
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

            // Full span makes the row cover every column of the staggered grid, so sections stack
            // one per line. A null LayoutParams also fails here and ends in the catch.
            layoutParams.setFullSpan(true);
         }
      }
      catch (Exception e)
      {
         AppLog.w(Log.getStackTraceString(e));
      }
   }

   @Override
   public int getItemViewType(int position)
   {
      // The mode at this position supplies the type, and it is compared against the same getType
      // values in onCreateViewHolder.
      return getItem(position).getType();
   }

   /**
    * BaseViewHolder: Base for all view holders
    */
   public class BaseViewHolder
      extends RecyclerView.ViewHolder
   {
      BaseViewHolder(View itemView)
      {
         super(itemView);
      }

      /**
       * This default does nothing, so the adapter can call update on any holder without knowing
       * its kind.
       */
      public void update(Game game)
      {
      }
   }

   /**
    * HeaderViewHolder: Header data
    */
   public class HeaderViewHolder
      extends BaseViewHolder
   {
      private final TextView txtTitle;
      private final LottieImageView imgHeader;

      HeaderViewHolder(View itemView)
      {
         super(itemView);

         // Controls Instance
         this.imgHeader = itemView.findViewById(R.id.img_header);
         this.txtTitle = itemView.findViewById(R.id.txt_title);

         // Setup
         setup();
      }

      /**
       * The font is applied once per holder rather than on every bind, because a recycled holder
       * keeps its styling.
       */
      private void setup()
      {
         AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
      }

      /**
       * The image and title are reloaded on every call, so a recycled header always shows this
       * game's data.
       */
      @Override
      public void update(Game game)
      {
         // Image
         imgHeader.download(game.getImage());

         // Title
         txtTitle.setText(game.getTitle());
      }
   }

   /**
    * ActionViewHolder: All actions view
    */
   public class ActionViewHolder
      extends BaseViewHolder
      implements Button.OnClickListener
   {
      private final TextView txtMessage;
      private final Button btnGame;

      /**
       * The price message is formatted once here rather than in update, which is enough because
       * the game never changes for this adapter.
       */
      ActionViewHolder(View itemView)
      {
         super(itemView);

         // Controls Instance
         this.txtMessage = itemView.findViewById(R.id.txt_message);
         this.btnGame = itemView.findViewById(R.id.btn_game);

         // Appearence
         AppAppearence.apply(context, txtMessage, ResourcesUtils.getStringHtml(context, R.string.game_jackpot_description, NumberUtils.formatBalance(game.getPrice())), AppAppearence.FONT_NORMAL);
         AppAppearence.apply(context, btnGame, AppAppearence.FONT_BOLD);

         // Events
         btnGame.setOnClickListener(this);
      }

      @Override
      public void onClick(View v)
      {
         // The context must be a MainActivity; any other host throws ClassCastException when the
         // button is tapped.
         MainActivity activity = (MainActivity) context;

         // The button is disabled only while startFragment runs and is enabled again as soon as
         // that call returns.
         ViewUtils.disabled(btnGame);
         activity.startFragment(JackpotGameFragment.newInstance(game), true, AppConstants.Transition.FADE);
         ViewUtils.enabled(btnGame);
      }
   }
}
