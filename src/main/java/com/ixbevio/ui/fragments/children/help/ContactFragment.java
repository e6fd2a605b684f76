/*
 * Builds and sends the help contact form. getFormAttributes builds the field definitions once and
 * caches them. An email field (id 1) is included only when the session user's email is null or
 * ends with a fixed domain suffix, and a six-line message field (id 2) is always included.
 * setupFormBody inflates one TableRow per field, tagged with the field id, which is how
 * validateForm and prepareForm later find each EditText. Submitting disables the button, rejects
 * the form if any field is empty, then sends the values through HelpService. The dialog callbacks
 * either re-enable the button, retry, or close the screen.
 */
package com.ixbevio.ui.fragments.children.help;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Field;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.HelpService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.CollectionUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Uso: 
 *   Como vista de formulario de contacto para preguntas o dudas sobre la aplicación.
 */
public class ContactFragment extends BaseFragment {

    /* ==================================================================================
     * Properties
     * ================================================================================== */

    private Button btnSubmit;
    private TableLayout form;
    /**
     * Cache filled by the first getFormAttributes call and reused afterwards, so the set of fields
     * is decided once per fragment instance.
     */
    private transient FormAttribute[] formAttributes;

    /* ==================================================================================
     * Constructor
     * ================================================================================== */

    /**
     * Construye una instancia de la vista actual.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Crea la vista principal del Fragmento.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    /* ==================================================================================
     * Setup
     * ================================================================================== */

    /**
     * Configura la vista.
     */
    @Override
    protected void setup() {
        super.setup();
        setTitle(ResourcesUtils.getString(getContext(), R.string.contact_title));
        setupFormBody();
        setupAction();
    }

    /**
     * Configura las variables de la vista.
     */
    @Override
    protected void setupVariables(View view) {
        this.btnSubmit = view.findViewById(R.id.btn_submit);
        this.form = view.findViewById(R.id.form);
    }

    /**
     * Configura el cuerpo del formulario de contacto.
     */
    private void setupFormBody() {
        FormAttribute[] attributes = getFormAttributes();
        // Nothing is added when there are no fields, or when needAddViews finds the rows already
        // present. This keeps a repeated setup on the same form from adding the fields twice.
        if (attributes == null || attributes.length == 0) return;
        if (!needAddViews()) return;

        for (FormAttribute attribute : attributes) {
            TableRow row = createFormField(attribute);
            this.form.addView(row);
        }
    }

    /**
     * Configura todas las acciones de la vista.
     * Agrega el evento onClick al botón.
     */
    private void setupAction() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before sending, so repeated taps do not send twice. The
                // failure and error dialog callbacks re-enable it; a successful send does not.
                ViewUtils.disabled(btnSubmit);
                send();
            }
        });
    }

    /* ==================================================================================
     * Create
     * ================================================================================== */

    /**
     * Crea los campos del formulario de ayuda con contacto.
     */
    private TableRow createFormField(FormAttribute attribute) {
        Field.Type type = attribute.getField().getType();
        // EMAIL gets an email-address keyboard on one line, and TEXT_LARGE gets multi-line text.
        // Any other type falls back to plain single-line text.
        switch (type) {
            case EMAIL: return createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true);
            case TEXT_LARGE: return createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
            default: return createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT, true);
        }
    }

    /**
     * Crea un nuevo campo de texto de acuerdo a los atributos dados.
     */
    private TableRow createFormFieldEdit(FormAttribute attribute, int type, boolean singleLine) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent. setupFormBody adds it to the form afterwards.
        TableRow tableRow = (TableRow) inflater.inflate(R.layout.row_field_text, null, false);
        // The "field_edit" tag is the same one validateForm and prepareForm use to read the text
        // back out of each row.
        EditText field = tableRow.findViewWithTag("field_edit");

        // The attribute id object becomes the row tag. findViewWithTag compares tags with equals,
        // so looking up with the same id value finds this row.
        tableRow.setTag(attribute.getId());

        if (field != null) {
            field.setHint(attribute.getField().getName());
            field.setHintTextColor(ResourcesUtils.getColor(getContext(), R.color.textPrimaryDark));
            field.setSingleLine(singleLine);
            field.setInputType(type);
            // Lines come from the attribute: 1 for the email field and 6 for the message field.
            field.setLines(attribute.getLines());

            // A null value becomes empty text. getFormAttributes never sets values, so both fields
            // start blank.
            String value = attribute.getValue() != null ? attribute.getValue() : "";
            field.setText(value);
        }

        return tableRow;
    }

    /* ==================================================================================
     * Methods
     * ================================================================================== */

    /**
     * Consume el servicio para enviar los datos de ayuda con contacto.
     */
    private void send() {
        final FragmentActivity context = getActivity();
        // Validation fails if any field is empty. The failure dialog's callback re-enables the
        // submit button.
        if (!validateForm()) {
            String message = ResourcesUtils.getString(context, R.string.contact_send_failure_subtitle);
            String buttonTitle = ResourcesUtils.getString(context, R.string.contact_send_failure_btn_confirm);
            DialogUtils.error(context, message, null, buttonTitle, new SendFailureDialogCallback());
            return;
        }

        AppLoader.start(context);
        HelpService.shared.send(prepareForm(), new ServiceCallback<Void>() {
            @Override
            public void onResponse(Exception exception, Void data) {
                // The loader is stopped before checking the result, so it ends on both error and
                // success.
                AppLoader.stop();
                if (exception != null) {
                    AppLog.e(TAG, "There was an error sending help contact.", exception);
                    AppTracking.error("help_contact_500", exception);
                    // On this error dialog, confirming calls send() again with the current field
                    // texts, while dismissing re-enables the button.
                    DialogUtils.error(context, new SendErrorDialogCallback());
                    return;
                }

                sendSuccess();
            }
        });
    }

    /**
     * Muestra un mensaje de éxito con el envío del formulario.
     */
    private void sendSuccess() {
        FragmentActivity context = getActivity();
        String title = ResourcesUtils.getString(context, R.string.contact_send_success_subtitle);
        String message = ResourcesUtils.getString(context, R.string.contact_send_success_description);
        String button = ResourcesUtils.getString(context, R.string.contact_send_success_btn_confirm);
        DialogUtils.congratulation(context, title, message, button, new ContactDialogCallback());
    }

    /**
     * Verifica que todos los campos del formulario contengan información.
     */
    private boolean validateForm() {
        // Returns false at the first field whose text is empty. This relies on every attribute
        // having a row in the form carrying its id as tag.
        for (Attribute attribute : getFormAttributes()) {
            TableRow row = this.form.findViewWithTag(attribute.getId());
            EditText field = row.findViewWithTag("field_edit");
            String text = field.getText().toString();
            if (LangUtils.isEmpty(text)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Obtiene la información del formulario y la prepara para su envío al servicio de ayuda.
     */
    private Attribute[] prepareForm() {
        FormAttribute[] formAttributes = getFormAttributes();
        // The array is sized to the visible fields. It may grow by one below when the email comes
        // from the session.
        Attribute[] attributes = new Attribute[formAttributes.length];

        int index = 0;
        for (Attribute formAttribute : formAttributes) {
            TableRow row = this.form.findViewWithTag(formAttribute.getId());
            EditText editField = row.findViewWithTag("field_edit");
            String text = editField.getText().toString();
            Attribute attribute = new Attribute(formAttribute.getId(), text);
            attributes[index++] = attribute;
        }

        // When no email field was shown, the session email is appended under the same id 1 the
        // field would use. For example, a user with a normal email sends [2: message, 1: email],
        // while a user without one sends [1: typed email, 2: message].
        if (!requireEmail()) {
            FormAttribute email = new FormAttribute();
            User user = AppSession.getUser();
            email.setId(1L);
            email.setValue(user.getEmail());
            attributes = CollectionUtils.appendTo(attributes, email);
        }

        return attributes;
    }

    /**
     * Verifica si la vista debe o no agregar las vistas del formulario a las antes creadas.
     */
    private boolean needAddViews() {
        // Without a bound form there is nowhere to add rows, so the answer is false.
        if (this.form == null) return false;

        boolean answer = false;

        FormAttribute[] formAttributes = getFormAttributes();
        if (formAttributes != null && formAttributes.length > 0) {
            FormAttribute first = formAttributes[0];
            // Only the first field's row is looked up. If it is present, the form is treated as
            // already built and no rows are added.
            View child = this.form.findViewWithTag(first.getId());
            if (child == null) answer = true;
        }

        return answer;
    }

    /* ==================================================================================
     * Getters
     * ================================================================================== */

    /**
     * Obtiene los atributos del formulario de ayuda actual.
     */
    private FormAttribute[] getFormAttributes() {
        // Later calls return the cached array, even if the user's email has changed since.
        if (this.formAttributes != null) return this.formAttributes;

        Context context = getContext();
        // The initial capacity of 2 covers the most this method adds: an email and a message.
        List<FormAttribute> attributes = new ArrayList<>(2);

        if (requireEmail()) {
            FormAttribute email = new FormAttribute();
            email.setId(1L);
            email.setLines(1);

            Field emailField = new Field();
            emailField.setName(ResourcesUtils.getString(context, R.string.contact_form_email));
            emailField.setType(Field.Type.EMAIL);
            email.setField(emailField);

            attributes.add(email);
        }

        FormAttribute message = new FormAttribute();
        message.setId(2L);
        message.setLines(6);

        Field field = new Field();
        field.setName(ResourcesUtils.getString(context, R.string.contact_form_message));
        field.setType(Field.Type.TEXT_LARGE);
        message.setField(field);

        attributes.add(message);

        this.formAttributes = attributes.toArray(new FormAttribute[attributes.size()]);
        return this.formAttributes;
    }

    /**
     * Indica si el usuario debe escribir su correo (no tiene uno o es un correo interno).
     */
    private boolean requireEmail() {
        String email = AppSession.getUser().getEmail();
        // True for a null email or one ending in the fixed suffix. In either case the user types
        // an email in the form; otherwise the session email is sent.
        return email == null || email.endsWith("@company.example");
    }

    /* ==================================================================================
     * Inner Classes
     * ================================================================================== */

    /**
     * Implementación de la clase de atributos del formulario de ayuda con contacto.
     */
    private static final class FormAttribute extends Attribute {
        /**
         * Number of text lines for the field's EditText. It stays 0 unless setLines is called.
         */
        private int lines;

        private int getLines() {
            return lines;
        }

        private void setLines(int lines) {
            this.lines = lines;
        }
    }

    /**
     * Implementación de un callback para el mensaje de envío de ayuda sin éxito.
     */
    private final class SendFailureDialogCallback extends DialogFragment.DialogCallback {

        SendFailureDialogCallback() {
            super(getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            // Confirming this dialog acts like dismissing it: the dialog closes and the submit
            // button is enabled again.
            onDismissDialog();
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();
            ViewUtils.enabled(btnSubmit);
        }

    }

    /**
     * Implementación de un callback para el mensaje de error del envío; al confirmar reintenta el envío.
     */
    private final class SendErrorDialogCallback extends DialogFragment.DialogCallback {

        SendErrorDialogCallback() {
            super(getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            // Retries the whole send, which validates the form again before calling the service.
            send();
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();
            ViewUtils.enabled(btnSubmit);
        }

    }

    /**
     * Implementación de un callback para obtener el evento de contacto con ayuda.
     */
    private final class ContactDialogCallback extends DialogFragment.DialogCallback {

        ContactDialogCallback() {
            super(getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            // Confirming the success dialog pops this contact screen.
            popFragment();
        }

        /**
         * Overridden without calling super, so dismissing this dialog runs none of the base
         * callback's handling.
         */
        @Override
        public void onDismissDialog() {
        }

    }
}
