/*
 * Shows a dialog listing four ways to promote the app, but only at some moments, and sends each
 * tapped row to a screen or a store page. The method builds the row data and wraps it in
 * ListAdapter inside a ListView, which becomes the dialog body. The click listener then maps each
 * row position to an action, so the row order and the branches must stay in step. The interval and
 * repeat arguments are captured by the listeners and read after the method has returned.
 */
package net.telrerex.SDLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareUtils {

    /**
     * ダイアログを表示して他のアプリに誘導
     * @param interval 現在の秒数がこの値で割り切れるときだけ表示する
     * @param repeat 起動する画面に "back_repeat" として渡す値
     */
    public static void showShareDialog(final Activity activity, final int interval, final boolean repeat){

        // The application context serves strings, toasts and the package manager; the dialog, the
        // ListView and startActivity use the activity itself, since a dialog needs an activity
        // window.
        final Context context = activity.getApplicationContext();

        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.SECOND);

        // interval must be non-zero, or the modulo throws ArithmeticException. With interval 5 the
        // dialog appears only when called at seconds 0, 5, ..., 55; with interval 1 it appears on
        // every call.
        if(now % interval == 0){

            // Rows are added in the order their positions are handled below: 0, 1, 2, 3.
            List<ItemBeanShare> listShare = new ArrayList<ItemBeanShare>();

            ItemBeanShare share1 = new ItemBeanShare();
            share1.setTitle(context.getString(R.string.dialog_publisher_item1_title));
            share1.setSummary(context.getString(R.string.dialog_publisher_item1_summary));
            listShare.add(share1);

            ItemBeanShare share2 = new ItemBeanShare();
            share2.setTitle(context.getString(R.string.dialog_publisher_item2_title));
            share2.setSummary(context.getString(R.string.dialog_publisher_item2_summary));
            listShare.add(share2);

            ItemBeanShare share3 = new ItemBeanShare();
            share3.setTitle(context.getString(R.string.dialog_publisher_item3_title));
            share3.setSummary(context.getString(R.string.dialog_publisher_item3_summary));
            listShare.add(share3);

            ItemBeanShare share4 = new ItemBeanShare();
            share4.setTitle(context.getString(R.string.dialog_publisher_item4_title));
            share4.setSummary(context.getString(R.string.dialog_publisher_item4_summary));
            listShare.add(share4);

            final ListAdapter adaptor = new ListAdapter(context, listShare);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(context.getString(R.string.dialog_publisher_title));

            ListView lv = new ListView(activity);
            lv.setAdapter(adaptor);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                    if(pos == 0){

                        Intent it = new Intent();
                        it.setClass(context, ActivityFacebook.class);
                        // repeat is passed on unchanged under the "back_repeat" key, which each of
                        // the three in-app screens receives.
                        it.putExtra("back_repeat", repeat);
                        activity.startActivity(it);

                    }else if(pos == 1){

                        Intent it = new Intent();
                        it.setClass(context, ActivityTwitter.class);
                        it.putExtra("back_repeat", repeat);
                        activity.startActivity(it);

                    }else if(pos == 2){

                        // The package info is fetched only to test whether the app is installed.
                        // NameNotFoundException means it is absent, so a toast is shown and the
                        // return skips launching the screen.
                        try {

                            // アプリがインストールされているかの判断
                            context.getPackageManager().getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);

                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.dialog_publisher_item3_error), Toast.LENGTH_LONG).show();
                            return;
                        }

                        Intent it = new Intent();
                        it.setClass(context, ActivityLine.class);
                        it.putExtra("back_repeat", repeat);
                        activity.startActivity(it);

                    }else{

                        // Any position other than 0 to 2 opens the store URL from resources in a
                        // viewing app, and no back_repeat extra is sent.
                        Uri uri = Uri.parse(context.getString(R.string.google_play_url));
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(it);
                    }
                }

            });

            alertDialog.setView(lv);

            alertDialog.setNegativeButton(context.getString(R.string.dialog_publisher_button), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The toast is skipped when interval is 1, the case where the dialog appears
                    // on every call.
                    if(interval != 1){
                        Toast.makeText(context, context.getString(R.string.dialog_publisher_toast), Toast.LENGTH_LONG).show();
                    }
                }
            });

            alertDialog.create();
            alertDialog.show();

        }
    }

}
