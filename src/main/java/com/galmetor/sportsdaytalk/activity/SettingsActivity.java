/*
 * Shows a fixed eight-row settings list: switches for push notification options, two section
 * headers, a contact-by-email row, a privacy policy row and a closing row with the app name and
 * version. onCreate sets up the toolbar and attaches SettingsViewAdapter to a RecyclerView. The
 * adapter decides each row's view type, title and behaviour from hard-coded position numbers, so
 * getItemViewType, getSettingTitle, onBindViewHolder and getItemCount must all agree on the same
 * numbering. When a switch changes, the new value is written to PushManager and every row is then
 * rebound, so each switch shows whatever PushManager reports after the write.
 */
package com.galmetor.sportsdaytalk.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.GalvestonToolbar;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.push.PushManager;
import com.welvotec.library.logging.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SettingsActivity extends GalvestonActivity {

    /**
     * Kept as a field so the switch listeners can reach the adapter and rebind all rows after a
     * change.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        GalvestonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.showBackButton(true);
        toolbar.updateToolbar(getString(R.string.galveston_settings_title), null);
        toolbar.showDebugButton(false);
        // finish() only closes this screen, returning to whichever activity started it.
        toolbar.setBackButtonListener(new GalvestonToolbar.ButtonTapListener() {
            @Override
            public void buttonWasTapped() {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.settings_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SettingsViewAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row map used by every method below: 0 all notifications, 1 header, 2 favourite teams, 3 the
     * ticket, 4 header, 5 contact, 6 privacy, 7 app info.
     */
    private final class SettingsViewAdapter extends RecyclerView.Adapter<SettingsViewAdapter.SettingsStaticViewHolder> {

        /**
         * View type codes returned by getItemViewType and compared in onCreateViewHolder; only
         * their equality matters.
         */
        private static final int SETTINGS_SECTION_HEADER = 0;
        private static final int SETTINGS_ITEM           = 2;
        private static final int SETTINGS_APP_INFO       = 3;

        public SettingsViewAdapter() {

        }

        /**
         * Any view type other than header or app info falls through to the plain item layout,
         * which is also how SETTINGS_ITEM is handled.
         */
        @Override
        public SettingsStaticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;

            if (viewType == SETTINGS_SECTION_HEADER) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_section_header_layout, parent, false);
                return new SettingsSectionHeaderViewHolder(itemView);
            } else if (viewType == SETTINGS_APP_INFO) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_app_info_layout, parent, false);
                return new SettingsAppInfoViewHolder(itemView);
            }

            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_layout, parent, false);
            return new SettingsItemViewHolder(itemView);
        }

        /**
         * The casts below hold only because getItemViewType gives the header type to exactly
         * positions 1 and 4 and the app info type to 7. Position 7 is not bound at all, because
         * its holder fills in its text when it is constructed.
         */
        @Override
        public void onBindViewHolder(final SettingsViewAdapter.SettingsStaticViewHolder holder, final int position) {
            if (position == 1 || position == 4) {
                SettingsSectionHeaderViewHolder headerViewHolder = (SettingsSectionHeaderViewHolder)holder;
                headerViewHolder.setTitle(getSettingTitle(position));
            } else if (position != 7) {
                SettingsItemViewHolder itemViewHolder = (SettingsItemViewHolder)holder;
                itemViewHolder.setTitle(getSettingTitle(position));
                // A recycled holder may come from another row, so what rows 0, 3, 5 and 6 change
                // below is set back first.
                itemViewHolder.showSwitch(true);
                itemViewHolder.showSeparator(true);
                itemViewHolder.itemView.setOnClickListener(null);
                itemViewHolder.itemView.setClickable(false);

                // Each of these is the last item before a header or before the app info row, so it
                // draws no separator.
                if (position == 0 || position == 3 || position == 6) {
                    itemViewHolder.showSeparator(false);
                }

                if (position == 0) {
                    // The listener is detached before setChecked. Otherwise, showing the stored
                    // value on a reused switch would fire the previous row's listener and write
                    // that value to PushManager.
                    itemViewHolder.settingSwitch.setOnCheckedChangeListener(null);
                    itemViewHolder.settingSwitch.setChecked(PushManager.getInstance().areNotificationsEnabled());
                    itemViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            PushManager.getInstance().setNotificationsEnabled(isChecked);
                            // Rebinding every row makes each switch read its state from
                            // PushManager again after the write.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else if (position == 2) {
                    itemViewHolder.settingSwitch.setOnCheckedChangeListener(null);
                    itemViewHolder.settingSwitch.setChecked(PushManager.getInstance().areFavouriteTeamsPushEnabled());
                    itemViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Same pattern as row 0, but limited to the Teams push type.
                            PushManager.getInstance().setNotificationsEnabledForType(PushManager.PushType.Teams, isChecked);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else if (position == 3) {
                    itemViewHolder.settingSwitch.setOnCheckedChangeListener(null);
                    itemViewHolder.settingSwitch.setChecked(PushManager.getInstance().areTicketNotificationsEnabled());
                    itemViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Same pattern, limited to the TheTicket push type.
                            PushManager.getInstance().setNotificationsEnabledForType(PushManager.PushType.TheTicket, isChecked);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else if (position == 5) {
                    itemViewHolder.showSwitch(false);

                    // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The
                    // recipient goes in EXTRA_EMAIL as a one-element array, and the body carries
                    // device details for support.
                    itemViewHolder.itemView.setOnClickListener(view -> {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        String emailAddress = AppConfig.INSTANCE.getContactUsEmail();
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
                        String body = getContactUsEmailBody();
                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                        // resolveActivity returns null when no installed app can handle the
                        // intent. In that case the tap only logs and nothing opens.
                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(emailIntent, ""));
                        } else {
                            Log.e("No activity found! Feature disabled.");
                        }
                    });
                } else if (position == 6) {
                    itemViewHolder.showSwitch(false);

                    itemViewHolder.itemView.setOnClickListener(view -> {
                        // The URI comes from AppConfig and is opened by whatever app handles
                        // ACTION_VIEW for it, usually a browser.
                        Uri privacyPolicyUri = AppConfig.INSTANCE.getPrivacyPolicyUri();
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, privacyPolicyUri);

                        if (viewIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(viewIntent);
                        } else {
                            Log.e("No activity found! Feature disabled.");
                        }
                    });
                }
            }
        }

        /**
         * Builds "<version label> <versionName> (<versionCode>)", then a line "<Android label>
         * <release>", then a line "<stream label> <hash>", and puts five line breaks in front. For
         * example, versionName 2.1, code 45 and Android 13 give "\n\n\n\n\n<label> 2.1
         * (45)\n<label> 13\n<label> <hash>".
         */
        public String getContactUsEmailBody() {
            String body = "";

            try {
                PackageManager manager = getPackageManager();
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                String versionName = info.versionName;
                int versionCode = info.versionCode;
                body = getString(R.string.galveston_settings_app_version) + " " + versionName + " (" + versionCode + ")";
            } catch(PackageManager.NameNotFoundException ex) {
                Log.e("Error: " + ex.getMessage());
            }

            body += "\n" + getString(R.string.galveston_settings_android_version) + " " + Build.VERSION.RELEASE;

            try {
                // Only the Base64 form of a SHA-256 digest of the stream URI goes into the email,
                // not the URI text. The 32-byte digest encodes to 44 characters, and the DEFAULT
                // flag also ends the string with a line break.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(AppConfig.INSTANCE.radioStreamUri().toString().getBytes("UTF-8"));
                String hashString = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                body += "\n" + getString(R.string.galveston_settings_stream_url) + " " + hashString;
            } catch(NoSuchAlgorithmException | UnsupportedEncodingException ex) {
                Log.e("Error: " + ex.getMessage());
            }

            // The leading blank lines leave room above the device details for the user to type a
            // message.
            return "\n\n\n\n\n" + body;
        }

        /**
         * Returns null for 7 and for any position outside 0 to 6. onBindViewHolder never asks for
         * position 7.
         */
        private String getSettingTitle(int position) {
            String title = null;

            if (position == 0) {
                title = getString(R.string.galveston_settings_enable_notifications);
            } else if (position == 1) {
                title = getString(R.string.galveston_settings_get_notified);
            } else if (position == 2) {
                title = getString(R.string.galveston_settings_favorite_teams);
            } else if (position == 3) {
                title = getString(R.string.galveston_settings_the_ticket);
            } else if (position == 4) {
                title = getString(R.string.galveston_settings_app_info);
            } else if (position == 5) {
                title = getString(R.string.galveston_settings_contact);
            } else if (position == 6) {
                title = getString(R.string.galveston_settings_privacy);
            }

            return title;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 1 || position == 4) {
                return SETTINGS_SECTION_HEADER;
            } else if(position == 7) {
                return SETTINGS_APP_INFO;
            }

            return SETTINGS_ITEM;
        }

        @Override
        public int getItemCount() {
            // Positions 0 to 7. Adding or moving a row means updating every position check in this
            // adapter.
            return 8;
        }

        /**
         * Common base type, so one adapter can return header, item and app info holders.
         */
        public class SettingsStaticViewHolder extends RecyclerView.ViewHolder {
            public SettingsStaticViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The text is built once in the constructor because this row's content never depends on
         * its position: "<version label> <app label> <versionName> (<versionCode>)".
         */
        public class SettingsAppInfoViewHolder extends SettingsStaticViewHolder {
            public SettingsAppInfoViewHolder(View itemView) {
                super(itemView);
                TextView textView = itemView.findViewById(R.id.settings_app_info_text_view);
                String versionLabel = getString(R.string.galveston_settings_app_version);
                ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
                int stringId = applicationInfo.labelRes;
                String appInfoText;

                // A labelRes of 0 means the app label is not a string resource, so the plain label
                // stored in ApplicationInfo is used instead.
                if (stringId == 0) {
                    appInfoText = applicationInfo.nonLocalizedLabel.toString();
                } else {
                    appInfoText = getApplicationContext().getString(stringId);
                }

                appInfoText = versionLabel + " " + appInfoText;

                try {
                    PackageManager manager = getPackageManager();
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    String versionName = info.versionName;
                    int versionCode = info.versionCode;
                    appInfoText += " " + versionName + " (" + versionCode +")";
                } catch(PackageManager.NameNotFoundException ex) {
                    Log.e("Error: " + ex.getMessage());
                }

                textView.setText(appInfoText);
            }
        }

        public class SettingsSectionHeaderViewHolder extends SettingsStaticViewHolder {
            private TextView textView;

            public SettingsSectionHeaderViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.settings_section_header_text_view);
            }

            public void setTitle(String title) {
                textView.setText(title);
            }
        }

        public class SettingsItemViewHolder extends SettingsStaticViewHolder {
            private TextView textView;
            private Switch settingSwitch;
            private View separator;

            public SettingsItemViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.settings_item_text_view);
                settingSwitch = itemView.findViewById(R.id.settings_item_switch);
                separator = itemView.findViewById(R.id.settings_item_separator);
            }

            public void setTitle(String title) {
                textView.setText(title);
            }

            /**
             * INVISIBLE, unlike GONE, keeps the switch's space in the layout, so titles line up
             * the same way on rows with and without a switch.
             */
            public void showSwitch(boolean show) {
                settingSwitch.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }

            public void showSeparator(boolean show) {
                separator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
