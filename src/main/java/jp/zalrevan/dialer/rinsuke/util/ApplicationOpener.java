/*
 * Carries out the action stored in a dialer entry or a history record: a phone call, an e-mail, a
 * text share, an SMS or an app launch. When a dialer entry is given, its fields, and its details
 * from DialerDBAccessor, are used. Otherwise the history record and the JSON details stored in it
 * are used. After the action starts, a history record is written and the history is trimmed. Calls
 * may first go through a confirmation dialog, and only the call path finishes the host activity.
 */
package jp.zalrevan.dialer.rinsuke.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.main.ModeSelectDialog;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;
import jp.zalrevan.dialer.rinsuke.provider.History;
import jp.zalrevan.dialer.rinsuke.provider.SMS;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

import net.arnx.jsonic.JSON;

public class ApplicationOpener {

    /**
     * Passed to deleteHistoryOld after every insert to bound the history table.
     */
    private static final int HISTORY_SIZE = 30;

    private static final String TEL_URI_PREFIX = "tel:";
    private static final String MAIL_URI_PREFIX = "mailto:";
    private static final String SMS_URI_PREFIX = "smsto:";

    /**
     * The host activity; it starts the intents, inflates the dialog and is finished after a call.
     */
    private Activity mActivity;

    public ApplicationOpener(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * dialer takes precedence over history whenever it is non-null; history is read only when
     * dialer is null.
     */
    public void open(final Dialer dialer, final History history) {
        int mode = Dialer.MODE_NON;
        final String dispData;

        if (dialer != null) {
            mode = dialer.mode;
            dispData = dialer.dispData;
        } else {
            mode = history.mode;
            dispData = history.dispData;
        }

        if (mode == Dialer.MODE_NON) {
            // No mode assigned yet: let the user pick one
            final Intent intent = new Intent(mActivity, ModeSelectDialog.class);
            // The mode picker gets the dialer entry's id so it can update that record.
            intent.putExtra(ModeSelectDialog.EXTRA_RECORD_ID, dialer.id);
            mActivity.startActivity(intent);

        } else if (mode == Dialer.MODE_TELEPHONE) {
            // Phone call
            if (SettingsAccessor.enableOneTapDial(mActivity)) {
                startCall(dispData);
                saveHistory(history, dialer, null);
                mActivity.finish();
            } else {
                final Dialog dialog = createConfirmDialog(history, dialer);
                dialog.show();
            }

        } else if (mode == Dialer.MODE_MAIL) {
            // E-mail
            final Email mail;
            if (dialer != null) {
                mail = DialerDBAccessor.getEmail(mActivity, dialer.detailId);
            } else {
                mail = JSON.decode(history.jsonData, Email.class);
            }

            final Intent intent;

            // A comma in the recipients switches to a send with the addresses split on ','.
            // Otherwise a mailto: URI is used.
            if (this.includeMultipleTarget(mail.sendTo)) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (mail.sendTo != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL, mail.sendTo.split(","));
                }
            } else {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(MAIL_URI_PREFIX + mail.sendTo));
            }
            // CC and BCC are added only when they are longer than three characters, and are split
            // on commas the same way.
            if(null != mail.sendCc && mail.sendCc.length() > 3) {
                intent.putExtra(Intent.EXTRA_CC, mail.sendCc.split(","));
            }
            if (null != mail.sendBcc && mail.sendBcc.length() > 3) {
                intent.putExtra(Intent.EXTRA_BCC, mail.sendBcc.split(","));
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, mail.subject);
            intent.putExtra(Intent.EXTRA_TEXT, mail.body);
            mActivity.startActivity(intent);
            // The details are stored as JSON in history, so replaying that history record later
            // needs no database lookup.
            saveHistory(history, dialer, JSON.encode(mail));

        } else if (mode == Dialer.MODE_SHARE) {
            // Share text with any app
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, dispData);
            intent.setType("text/plain");
            mActivity.startActivity(intent);
            saveHistory(history, dialer, null);

        } else if (mode == Dialer.MODE_SMS) {
            // SMS
            final SMS sms;
            if (dialer != null) {
                sms = DialerDBAccessor.getSMS(mActivity, dialer.detailId);
            } else {
                sms = JSON.decode(history.jsonData, SMS.class);
            }

            final Uri uri = Uri.parse(SMS_URI_PREFIX + sms.sendTo);
            final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // The body goes under both EXTRA_TEXT and "sms_body", so messaging apps that read
            // either key receive it.
            intent.putExtra(Intent.EXTRA_TEXT,sms.body);
            intent.putExtra("sms_body",sms.body);
            mActivity.startActivity(intent);
            saveHistory(history, dialer, JSON.encode(sms));

        } else if (mode == Dialer.MODE_APPLICATION) {
            // Launch an application
            final App app;
            if (dialer != null) {
                app = DialerDBAccessor.getApp(mActivity, dialer.detailId);
            } else {
                app = JSON.decode(history.jsonData, App.class);
            }

            // The explicit component, launcher category and new-task flags start the target app's
            // main activity in its own task, or bring that task forward.
            final ComponentName component = new ComponentName(app.packageName,
                    app.activityName);
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(component);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mActivity.startActivity(intent);
            saveHistory(history, dialer, JSON.encode(app));
        }

    }

    /**
     * With edit-before-call enabled, ACTION_DIAL only opens the dialler with the number filled in.
     * Otherwise ACTION_CALL places the call directly.
     */
    private void startCall(String dispData) {
        final Intent intent;
        if (SettingsAccessor.enableUseEditCall(mActivity)) {
           intent = new Intent(Intent.ACTION_DIAL);
        } else {
           intent = new Intent(Intent.ACTION_CALL);
        }
        intent.setData(Uri.parse(TEL_URI_PREFIX + dispData));
        mActivity.startActivity(intent);
    }

    /**
     * Builds the call confirmation dialog from the dialer entry, or from the history record when
     * there is no entry. OK runs the same call, history and finish steps as one-tap dialling.
     * Cancel only closes the dialog and leaves the activity open.
     */
    private Dialog createConfirmDialog(final History history, final Dialer dialer) {
        final String title;
        final String dispData;
        final String imagePath;

        if (dialer != null) {
            title = dialer.title;
            dispData = dialer.dispData;
            imagePath = dialer.imagePath;
        } else {
            title = history.title;
            dispData = history.dispData;
            imagePath = history.imagePath;
        }

        View contentView = mActivity.getLayoutInflater().inflate(R.layout.confirm_custom_dialog, null);
        TextView textView = (TextView)contentView.findViewById(R.id.personName);
        textView.setText(title);
        textView = (TextView)contentView.findViewById(R.id.telNumber);
        textView.setText(dispData);
        // A photo is loaded only when an image path is set; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(imagePath)) {
            final Bitmap bitmap = DialerUtil.getImageBitmap(mActivity, imagePath);
            final ImageView imageView = (ImageView)contentView.findViewById(R.id.image);
            imageView.setImageBitmap(bitmap);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(contentView);
        builder.setTitle(R.string.dialog_title_confirm);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCall(dispData);
                        saveHistory(history, dialer, null);
                        mActivity.finish();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });

        return builder.create();
    }

    /**
     * Returns true only when the address string contains a comma; null counts as a single target.
     */
    private boolean includeMultipleTarget(String sendMailAddresses) {
        if (sendMailAddresses == null) {
            return false;
        }
        if (sendMailAddresses.indexOf(',') >= 0) {
            return true;
        }
        return false;
    }

    /**
     * With no history record, a new record is built from the dialer entry together with the given
     * JSON. When replaying a history record, that object is reused with its id cleared, so the
     * insert adds a new row; its own jsonData is kept and the argument is not used.
     */
    private void saveHistory(final History history, final Dialer dialer, final String jsonData) {
        final History hist;
        if (history == null) {
            hist = new History();
            hist.mode = dialer.mode;
            hist.title = dialer.title;
            hist.dispData = dialer.dispData;
            hist.imagePath = dialer.imagePath;
            hist.color = dialer.color;
            hist.jsonData = jsonData;
        } else {
            hist = history;
            hist.id = null;
        }
        // The timestamp is set on both paths, so a replayed record is stamped with the time of the
        // replay.
        hist.createdAt = System.currentTimeMillis();
        DialerDBAccessor.insertHistory(mActivity, hist);
        DialerDBAccessor.deleteHistoryOld(mActivity, HISTORY_SIZE);
    }

}
