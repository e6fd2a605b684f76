/*
 * Shows one campaign as a list of sections (header, contact form, description), with the view type
 * of each section given by its detail enum. Every holder draws from the same campaign and is
 * updated both when bound and when attached to the window. Each item is forced to span the full
 * width of a staggered grid. The contact holder builds a fixed five-field form once, prefilled
 * from the session user, and then reads it back by finding each row through the attribute id
 * stored as its tag. isValidForm and getForm both rely on those rows having been added in the
 * constructor.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.Field;
import com.ixbevio.models.children.User;
import com.ixbevio.models.enums.CampaignLeadDetail;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class CampaignLeadAdapter extends BaseRecyclerAdapter<CampaignLeadDetail, RecyclerView.ViewHolder>
{

	/**
	 * Every holder renders this object; the detail items only pick which section to show.
	 */
	private final Campaign campaign;


	public CampaignLeadAdapter(@NonNull Context context, @NonNull Campaign campaign, @NonNull CampaignLeadDetail[] details)
	{
		super(context, details);
		this.campaign = campaign;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// A view type that matches none of the three sections gets no holder.
		if (viewType == CampaignLeadDetail.HEADER.getType())
		{
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_campaign_lead_item_header, parent, false);
			return new HeaderViewHolder(view);
		} else if (viewType == CampaignLeadDetail.CONTACT.getType())
		{
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_campaign_lead_item_contact, parent, false);
			return new ContactViewHolder(view);
		} else if (viewType == CampaignLeadDetail.DESCRIPTION.getType())
		{
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_campaign_lead_item_description, parent, false);
			return new DescriptionViewHolder(view);
		} else
			return null;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Applied on every bind, because the layout params of recycled views may not have full
		// span set.
		updateSpan(holder);

		if (holder instanceof BaseViewHolder)
		{
			((BaseViewHolder) holder).update(campaign);
		}
	}


	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);

		// Fills the holder again whenever it reattaches, not only when it is bound.
		if (holder instanceof BaseViewHolder)
		{
			((BaseViewHolder) holder).update(campaign);
		}
	}


	private void updateSpan(RecyclerView.ViewHolder holder)
	{
		try
		{
			// If the layout manager is not a staggered grid, the cast throws; the exception is
			// logged and the item keeps its normal span.
			if (holder.itemView != null) ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
		} catch (Exception e)
		{
			AppLog.w(Log.getStackTraceString(e));
		}
	}


	@Override
	public int getItemViewType(int position)
	{
		return getItem(position).getType();
	}


	public class BaseViewHolder extends RecyclerView.ViewHolder
	{
		BaseViewHolder(View convertView)
		{
			super(convertView);
		}


		public void update(Campaign campaign)
		{
		}
	}


	public class HeaderViewHolder extends BaseViewHolder
	{

		private final LottieImageView imgHeader;
		private final TextView txtTitle;


		HeaderViewHolder(View convertView)
		{
			super(convertView);
			imgHeader = convertView.findViewById(R.id.img_header);
			txtTitle = convertView.findViewById(R.id.txt_title);
			AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
		}


		public void update(Campaign campaign)
		{
			// The cover image and the title both come from the campaign, not from the row's item.
			String url = campaign.getImageCover(), title = campaign.getTitle();

			imgHeader.download(url);
			txtTitle.setText(title);
		}
	}


	public class ContactViewHolder extends BaseViewHolder
	{

		private TextView txtTitle;
		private TableLayout form;
		/**
		 * Built once per holder by getFormAttributes; later calls return this same array.
		 */
		private transient FormAttribute[] formAttributes;


		ContactViewHolder(View convertView)
		{
			super(convertView);
			txtTitle = convertView.findViewById(R.id.txt_title);
			form = convertView.findViewById(R.id.form);
			FormAttribute[] attributes = getFormAttributes();

			AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);

			// needAddViews skips adding when the form already has the first field's row, so a form
			// is never filled twice.
			if (attributes != null && attributes.length != 0 && needAddViews())
			{
				for (FormAttribute attribute : attributes)
				{
					TableRow fieldView = createFormField(attribute);
					form.addView(fieldView);
				}
			}
		}


		@Override
		public void update(Campaign campaign)
		{
			txtTitle.setText(ResourcesUtils.getStringHtml(context, R.string.campaigns_lead_form_title));
		}


		/**
		 * Builds five fields with ids 1 to 5: first name, last name, phone, email, and
		 * observations. The first four are required single-line fields. Observations is optional
		 * and six lines tall. Values come from the session user where one is present.
		 */
		private FormAttribute[] getFormAttributes()
		{
			if (formAttributes != null) return formAttributes;

			User user = AppSession.getUser();

			String firstName = user.getFirstName(null),
				lastName = user.getLastName(null),
				phone = user.getPhone(),
				email = user.getEmail();
			List<FormAttribute> attributes = new ArrayList<>(2);

			FormAttribute firstNameAttribute = new FormAttribute();
			firstNameAttribute.setId(1L);
			firstNameAttribute.setLines(1);
			firstNameAttribute.setRequired(true);
			if (firstName != null) firstNameAttribute.setValue(firstName);

			Field firstNameField = new Field();
			firstNameField.setName(ResourcesUtils.getString(context, R.string.campaigns_lead_form_firstname));
			firstNameField.setType(Field.Type.TEXT);
			firstNameAttribute.setField(firstNameField);

			attributes.add(firstNameAttribute);


			FormAttribute lastNameAttribute = new FormAttribute();
			lastNameAttribute.setId(2L);
			lastNameAttribute.setLines(1);
			lastNameAttribute.setRequired(true);
			if (lastName != null) lastNameAttribute.setValue(lastName);

			Field lastNameField = new Field();
			lastNameField.setName(ResourcesUtils.getString(context, R.string.campaigns_lead_form_lastname));
			lastNameField.setType(Field.Type.TEXT);
			lastNameAttribute.setField(lastNameField);

			attributes.add(lastNameAttribute);


			FormAttribute phoneAttribute = new FormAttribute();
			phoneAttribute.setId(3L);
			phoneAttribute.setLines(1);
			phoneAttribute.setRequired(true);
			if (phone != null) phoneAttribute.setValue(phone);

			Field phoneField = new Field();
			phoneField.setName(ResourcesUtils.getString(context, R.string.campaigns_lead_form_phone));
			phoneField.setType(Field.Type.INTEGER);
			phoneAttribute.setField(phoneField);

			attributes.add(phoneAttribute);


			FormAttribute emailAttribute = new FormAttribute();
			emailAttribute.setId(4L);
			emailAttribute.setLines(1);
			emailAttribute.setRequired(true);
			// An email ending with this suffix is not used to prefill the field, so the field
			// starts empty.
			if (email != null && !email.endsWith("@placeholder.example")) emailAttribute.setValue(email);

			Field emailField = new Field();
			emailField.setName(ResourcesUtils.getString(context, R.string.campaigns_lead_form_email));
			emailField.setType(Field.Type.EMAIL);
			emailAttribute.setField(emailField);

			attributes.add(emailAttribute);


			FormAttribute observationsAttribute = new FormAttribute();
			observationsAttribute.setId(5L);
			observationsAttribute.setLines(6);
			observationsAttribute.setRequired(false);

			Field observationsField = new Field();
			observationsField.setName(ResourcesUtils.getString(context, R.string.campaigns_lead_form_observations));
			observationsField.setType(Field.Type.TEXT_LARGE);
			observationsAttribute.setField(observationsField);

			attributes.add(observationsAttribute);

			formAttributes = attributes.toArray(new FormAttribute[attributes.size()]);
			return formAttributes;
		}


		/**
		 * Picks the keyboard and line mode from the field type. INTEGER gets numeric input, EMAIL
		 * gets email input, and TEXT_LARGE gets multi-line text. Any other type, including TEXT,
		 * gets plain single-line text.
		 */
		private TableRow createFormField(FormAttribute attribute)
		{
			TableRow row = null;
			Field field = attribute.getField();
			Field.Type type = field.getType();

			switch (type)
			{
				case INTEGER:
					row = createFormFieldEdit(attribute, InputType.TYPE_CLASS_NUMBER, true);
					break;

				case EMAIL:
					row = createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true);
					break;

				case TEXT_LARGE:
					row = createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
					break;

				default:
					row = createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT, true);
					break;
			}
			return row;
		}


		private TableRow createFormFieldEdit(FormAttribute attribute, int type, boolean isSingleLine)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the caller adds the row to the table.
			TableRow layout = (TableRow) inflater.inflate(R.layout.row_field_text, null, false);
			EditText edit = layout.findViewWithTag("field_edit");

			// The Long id stored as the row's tag is the key that needAddViews, isValidForm and
			// getForm all use to find the row.
			layout.setTag(attribute.getId());

			if (edit != null)
			{
				edit.setHint(attribute.getField().getName());
				edit.setHintTextColor(ResourcesUtils.getColor(context, R.color.textPrimaryDisable));
				edit.setSingleLine(isSingleLine);
				edit.setInputType(type);
				edit.setLines(attribute.getLines());
				// A field with no prefill value starts with empty text instead of null.
				edit.setText((attribute.getValue() != null) ? attribute.getValue() : "");
			}
			return layout;
		}


		/**
		 * Returns the trimmed text of each field keyed by its id. Optional fields left blank are
		 * dropped, while required fields are kept even when empty. For example, with observations
		 * blank the result holds 4 attributes with ids 1 to 4.
		 */
		public Attribute[] getForm()
		{
			final FormAttribute[] attributes = getFormAttributes();
			List<Attribute> values = new ArrayList<>();

			for (FormAttribute attribute : attributes)
			{
				// This expects a row tagged with every id. A holder whose form was null has none,
				// and the lookup chain would fail.
				TableRow row = form.findViewWithTag(attribute.getId());
				EditText edit = row.findViewWithTag("field_edit");
				String value = edit.getText().toString().trim();

				if (!attribute.isRequired() && LangUtils.isEmpty(value)) continue;

				values.add(new Attribute(attribute.getId(), value));
			}
			return values.toArray(new Attribute[values.size()]);
		}


		private boolean needAddViews()
		{
			if (form == null) return false;

			FormAttribute[] attributes = getFormAttributes();

			if (attributes == null || attributes.length == 0) return false;

			// Only the first field's row is checked; if it is present, all rows are assumed to be
			// present.
			return (form.findViewWithTag(attributes[0].getId()) == null);
		}


		/**
		 * Returns false as soon as a required field trims to empty. The observations field never
		 * fails the check, because it is optional.
		 */
		public boolean isValidForm()
		{
			final FormAttribute[] attributes = getFormAttributes();

			for (FormAttribute attribute : attributes)
			{
				TableRow row = form.findViewWithTag(attribute.getId());
				EditText edit = row.findViewWithTag("field_edit");
				String value = edit.getText().toString().trim();

				if (attribute.isRequired() && LangUtils.isEmpty(value)) return false;
			}
			return true;
		}


		/**
		 * Adds the display line count and the required flag to the base attribute; these values
		 * shape the rows and the checks but are not copied into getForm's results.
		 */
		private final class FormAttribute extends Attribute
		{
			private int lines;
			private boolean required;


			public int getLines()
			{
				return lines;
			}


			public void setLines(int lines)
			{
				this.lines = lines;
			}


			public boolean isRequired()
			{
				return required;
			}


			public void setRequired(boolean required)
			{
				this.required = required;
			}
		}
	}


	public class DescriptionViewHolder extends BaseViewHolder
	{

		private TextView txtDescription;


		DescriptionViewHolder(View convertView)
		{
			super(convertView);
			txtDescription = convertView.findViewById(R.id.txt_description);
			AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
		}


		public void update(Campaign campaign)
		{
			// The description is turned into formatted text before it is shown, not shown as raw
			// text.
			txtDescription.setText(AppAppearence.toHtml(campaign.getDescription()));
		}
	}
}
