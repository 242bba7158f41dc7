/*
 * Builds an AuthenticatorDescription for an account authenticator service from the meta-data it
 * declares. AuthenticatorParser.handle receives a ServiceInfo and an APK path and loads the
 * 'android.accounts.AccountAuthenticator' meta-data XML through AuthenticatorHelper. If the first
 * element is account-authenticator, parseAuthenticatorDescription reads its attributes against
 * that APK's resources. The result Bundle carries RLT_KEY as -1 unless a description is produced,
 * in which case it holds 0 and the description is stored under AUTH_DESC_KEY.
 */
package com.seltatra.gaia.helper.compat.dialog;

import android.accounts.AuthenticatorDescription;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.com.android.internal.RN;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;
import com.seltatra.gaia.server.accounts.AuthenticatorHelper;

import org.xmlpull.v1.XmlPullParser;

public class ServiceAuthenticators {

    public static final class AuthenticatorParser implements Gaia32bit64bitProvider.CallHandler {

        public static final String SERVICE_INFO_KEY = ".service_info";

        public static final String AUTH_DESC_KEY = ".auth_desc"; // parcelable AuthenticatorDescription
        public static final String RLT_KEY = ".rlt"; // int indicate status
        public static final String APK_PATH_KEY = ".apk_path"; // string

        private static final String TAG = GaiaConstants.getClassTag(AuthenticatorDescription.class);

        @Override
        public void handle(Bundle client, Bundle result) {
            // Needed so getParcelable can rebuild the ServiceInfo.
            client.setClassLoader(ServiceInfo.class.getClassLoader());
            ServiceInfo si = client.getParcelable(SERVICE_INFO_KEY);
            String apk = client.getString(APK_PATH_KEY);

            AuthenticatorHelper dataHelper = new AuthenticatorHelper();

            XmlResourceParser parser = dataHelper.loadXmlMetaData(ClientContext.get().getContext(), si, "android.accounts.AccountAuthenticator", apk);
            // Failure is recorded up front, so a null parser, a wrong root element, an empty
            // account type or an exception all leave -1.
            result.putInt(RLT_KEY, -1);
            if (parser != null) {
                try {
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    int type;
                    // Skips to the first start tag. If the document ends first, getName returns
                    // null and the name check fails.
                    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                            && type != XmlPullParser.START_TAG) {
                    }

                    String nodeName = parser.getName();
                    if ("account-authenticator".equals(nodeName)) {
                        // Attribute values are resolved with the APK's own Resources, because the
                        // resource ids come from that package.
                        Resources res = dataHelper.getApkResources(ClientContext.get().getContext(), apk);
                        AuthenticatorDescription desc = parseAuthenticatorDescription(res, si.packageName, attrs);
                        if (desc != null) {
                            Logger.info(TAG, "add authenticator for ServiceInfo: %s", si);
                            result.putParcelable(AUTH_DESC_KEY, desc);
                            result.putInt(RLT_KEY, 0);
                            return;
                        }
                        Logger.debug(TAG, "add authenticator for ServiceInfo: %s", si);
                    }
                    return;
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                } finally {
                    parser.close();
                }
            }
        }



        /**
         * Parses the meta-data for an authenticator and returns an AuthenticatorDescription for it.
         *
         * @param resources the Resources of the package that declared the authenticator service
         * @param packageName the name of the package that declared the authenticator service
         * @param attrs the parsed set of attributes that came from the package that declared the authenticator service
         * @return the AuthenticatorDescription, or null if the account type is empty
         */
        private static AuthenticatorDescription parseAuthenticatorDescription(Resources resources, String packageName, AttributeSet attrs) {
            // Missing attributes fall back to resource id 0, and customTokens falls back to false.
            TypedArray sa = resources.obtainAttributes(attrs, RN.G.styleable.AccountAuthenticator.get());
            try {
                String accountType = sa.getString(RN.G.styleable.AccountAuthenticator_accountType.get());
                int labelId = sa.getResourceId(RN.G.styleable.AccountAuthenticator_label.get(), 0);
                int iconId = sa.getResourceId(RN.G.styleable.AccountAuthenticator_icon.get(), 0);
                int smallIconId = sa.getResourceId(RN.G.styleable.AccountAuthenticator_smallIcon.get(), 0);
                int prefId = sa.getResourceId(RN.G.styleable.AccountAuthenticator_accountPreferences.get(), 0);
                boolean customTokens = sa.getBoolean(RN.G.styleable.AccountAuthenticator_customTokens.get(), false);

                Logger.info(TAG, "parse AuthenticatorDesc(accountType:%s) for pkg(%s): label=%d; icon=%d; smallIcon=%d; "
                        + "accountPreferences=%d; customTokens=%b;",
                        accountType, packageName, labelId, iconId, smallIconId, prefId, customTokens);

                if (TextUtils.isEmpty(accountType)) {
                    return null;
                }
                return new AuthenticatorDescription(accountType, packageName, labelId, iconId, smallIconId, prefId, customTokens);
            } finally {
                // Recycled in finally so the TypedArray is released even when no description is
                // built or an attribute read throws.
                sa.recycle();
            }
        }
    }
}
