/*
 * Plain stand-in of Firebase Dynamic Links (com.google.firebase.dynamiclinks), which is not rebuilt here:
 * no server shortens or resolves links. The "short" link is https://<domain>/?link=<deep link>, followed by the
 * Android fallback URL (afl) and the social tags (st, sd, si) when they are given, all encoded as query
 * parameters; FirebaseDynamicLinks.getDynamicLink resolves it back to the deep link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Builder collects a deep link, a domain and two optional parameter objects, each made by its own
 * nested builder. buildShortDynamicLink rejects a missing link or an empty or missing domain;
 * otherwise build() turns those fields into the Uri held by the returned Task. That Uri is fixed
 * when the Task is made, so later setter calls on the builder do not change a link already
 * returned.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        private Uri build() {
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.fallbackUrl != null) {
                uri.appendQueryParameter("afl", androidParameters.fallbackUrl.toString());
            }
            if (socialMetaTagParameters != null) {
                SocialMetaTagParameters social = socialMetaTagParameters;
                if (social.title != null) uri.appendQueryParameter("st", social.title);
                if (social.description != null) uri.appendQueryParameter("sd", social.description);
                if (social.imageUrl != null) uri.appendQueryParameter("si", social.imageUrl.toString());
            }
            return uri.build();
        }

        /**
         * An already completed Task: the short link, or a FirebaseException when the link or the domain is missing.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null || domain.isEmpty()) {
                return Tasks.forException(new FirebaseException("A dynamic link needs a link and a domain"));
            }
            final Uri shortLink = build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    public static final class AndroidParameters {

        private final Uri fallbackUrl;

        private AndroidParameters(Uri fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {

            private Uri fallbackUrl;

            public Builder() {
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(fallbackUrl);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        private final String title;
        private final String description;
        private final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {

            private String title;
            private String description;
            private Uri imageUrl;

            public Builder() {
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
