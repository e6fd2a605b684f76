package com.ixbevio.ui.fragments.children.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

/*
 * Uso: 
 *   Como vista principal en la Ayuda de la aplicación.
 */
public class HelpFragment extends BaseFragment {

    /* ==================================================================================
     * Properties
     * ================================================================================== */

    private int colorHelpTheme;
    private TextView txtVersion;

    private RelativeLayout conFAQ;
    private ImageView imgFAQ;
    private ImageView imgFAQChevron;

    private RelativeLayout conPrivacy;
    private ImageView imgPrivacy;
    private ImageView imgPrivacyChevron;

    private RelativeLayout conContact;
    private ImageView imgContact;
    private ImageView imgContactChevron;

    /* ==================================================================================
     * Constructor
     * ================================================================================== */

    /**
     * Construye una instancia de la vista actual.
     */

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Configura la vista principal.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    /* ==================================================================================
     * Setup
     * ================================================================================== */

    /**
     * Configura todos los componentes de la vista.
     */
    @Override
    protected void setup() {
        // The base setup runs first. The methods below use the fields assigned in setupVariables.
        super.setup();
        setTitle(R.string.nav_help);

        setupVersion();
        setupFaq();
        setupPrivacy();
        setupContact();
    }

    /**
     * Configura todas la variables que se usarán en el ciclo de vida.
     */
    @Override
    protected void setupVariables(View view) {
        // One color is read once and used to tint every section icon and chevron.
        this.colorHelpTheme = ResourcesUtils.getColor(getContext(), R.color.colorPrimary);

        this.txtVersion = view.findViewById(R.id.txt_version);

        this.conFAQ = view.findViewById(R.id.help_faq);
        this.imgFAQ = view.findViewById(R.id.img_help_faq_type);
        this.imgFAQChevron = view.findViewById(R.id.img_help_faq_chevron);

        this.conPrivacy = view.findViewById(R.id.help_privacy);
        this.imgPrivacy = view.findViewById(R.id.img_help_privacy_type);
        this.imgPrivacyChevron = view.findViewById(R.id.img_help_privacy_chevron);

        this.conContact = view.findViewById(R.id.help_contact);
        this.imgContact = view.findViewById(R.id.img_help_contact_type);
        this.imgContactChevron = view.findViewById(R.id.img_help_contact_chevron);
    }

    /**
     * Configura la versión por medio de strings.
     */
    private void setupVersion() {
        Context context = getContext();
        // The version text is a fixed literal passed as the format argument. It does not follow
        // the build's version name.
        String message = ResourcesUtils.getString(context, R.string.help_version, "5.0.30");
        txtVersion.setText(message);
    }

    /**
     * Configura los colores de la sección de ayuda.
     * Configura el evento del botón de FAQ.
     */
    private void setupFaq() {
        this.imgFAQ.setColorFilter(this.colorHelpTheme);
        this.imgFAQChevron.setColorFilter(this.colorHelpTheme);

        this.conFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is disabled on tap so repeated taps do not push the screen twice.
                // Nothing in this class enables it again.
                ViewUtils.disabled(conFAQ);
                pushFAQ();
            }
        });
    }

    /**
     * Configura los colores de la sección de privacidad.
     * Configura el evento del botón de Privacidad.
     */
    private void setupPrivacy() {
        this.imgPrivacy.setColorFilter(this.colorHelpTheme);
        this.imgPrivacyChevron.setColorFilter(this.colorHelpTheme);

        this.conPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-tap guard as the FAQ row.
                ViewUtils.disabled(conPrivacy);
                pushPrivacy();
            }
        });
    }

    /**
     * Configura los colores de la sección de contacto.
     * Configura el evento del botón de contacto.
     */
    private void setupContact() {
        this.imgContact.setColorFilter(this.colorHelpTheme);
        this.imgContactChevron.setColorFilter(this.colorHelpTheme);

        this.conContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-tap guard as the FAQ row.
                ViewUtils.disabled(conContact);
                pushContact();
            }
        });
    }

    /* ==================================================================================
     * Methods
     * ================================================================================== */

    /**
     * Inicia el fragmento de FAQ.
     */
    private void pushFAQ() {
        // FAQ and contact open with a slide transition. Privacy uses the overload without one.
        startFragment(FAQFragment.newInstance(), AppConstants.Transition.SLIDE);
    }

    /**
     * Inicia el fragmento de la página de privacidad.
     */
    private void pushPrivacy() {
        Context context = getContext();
        String title = ResourcesUtils.getString(context, R.string.help_privacy);
        // Opens the privacy page in a WebFragment with the localized title. The third argument is
        // null.
        startFragment(WebFragment.newInstance(title, "https://company.example/privacypolicy.html", null));
    }

    /**
     * Inicia el fragmento de ayuda con contacto.
     */
    private void pushContact() {
        startFragment(ContactFragment.newInstance(), AppConstants.Transition.SLIDE);
    }

}
