/*
 * Shows an update prompt for the host app: it reads the app name, new and current versions and an
 * APK URL from the launching intent, then sizes its views from a display scale and the screen
 * orientation. onCreate registers the instance in WayiSDKManager.updateActivity, runs initView and
 * then getExtras; that order matters because getExtras writes into views that initView has looked
 * up. Depending on whether the package checked by checkWayiFrees is installed, one panel offers to
 * open it or to install it, and either panel can download the APK. Each download sets path and
 * hands it to DownloadService; GetUrl exposes that same field.
 */
package com.velnotro.wayisdkui.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.WayiSDKManager;

/**
 * The cancel icon has a touch listener that never calls performClick; it returns false, so the tap
 * still reaches the click listener.
 */
@SuppressLint("ClickableViewAccessibility")
public class UpdateActivity extends Activity {

    /**
     * These are kept as fields because getExtras fills them and toggles them after initView has
     * looked them up.
     */
    private TextView tvTitle, tvNewVersion, tvNowVersion;
    private RelativeLayout rltHasWayiFrees, rltNoWayiFrees;
    /**
     * Stays empty until getExtras copies the "apk" extra; downloadAPK does nothing while it is
     * empty.
     */
    private String apk = "";
    /**
     * URL of the most recent download request, set just before download() reads it.
     */
    private String path = "";
    /**
     * Built and primed in initView, shown by each download trigger, and dismissed in onDestroy.
     */
    public ShowProgressBarDialog showProgressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static reference is set before the views exist and is cleared again in onDestroy.
        WayiSDKManager.updateActivity = this;
        initView();
        getExtras();
    }

    private void initView() {
        // The layout and every view id are resolved from string names through MethodDef instead of
        // R constants.
        setContentView(MethodDef.getLayout(UpdateActivity.this, "update"));
        // Design sizes are multiplied by scaleWidth and truncated to int; with a scale of 2.0 the
        // 56-unit title bar becomes 112 px.
        final MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);

        RelativeLayout rltTitle = findViewById(MethodDef.getId(UpdateActivity.this, "rltTitle"));
        tvTitle = findViewById(MethodDef.getId(UpdateActivity.this, "tvTitle"));
        final View vMask = findViewById(MethodDef.getId(UpdateActivity.this, "vMask"));
        ImageView ivCancel = findViewById(MethodDef.getId(UpdateActivity.this, "ivCancel"));
        // The string tags are what onClickListener compares to decide which action a click
        // triggers.
        ivCancel.setTag("ivCancel");
        ivCancel.setOnClickListener(onClickListener);
        // Gives press feedback: vMask appears on finger down and hides on finger up, over the same
        // 56-unit square as the icon.
        ivCancel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    vMask.setVisibility(View.VISIBLE);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    vMask.setVisibility(View.GONE);
                }
                return false;
            }
        });

        RelativeLayout rltVersion = findViewById(MethodDef.getId(UpdateActivity.this, "rltVersion"));
        tvNewVersion = findViewById(MethodDef.getId(UpdateActivity.this, "tvNewVersion"));
        tvNowVersion = findViewById(MethodDef.getId(UpdateActivity.this, "tvNowVersion"));

        RelativeLayout rltLine = findViewById(MethodDef.getId(UpdateActivity.this, "rltLine"));
        // For example, a scale of 1.5 gives 18.75, which the cast truncates to 18 px on each side.
        rltLine.setPadding((int) (12.5 * displayScale.scaleWidth), 0, (int) (12.5 * displayScale.scaleWidth), 0);
        View vLine = findViewById(MethodDef.getId(UpdateActivity.this, "vLine"));
        TextView tvUpdateMode = findViewById(MethodDef.getId(UpdateActivity.this, "tvUpdateMode"));

        rltHasWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "rltHasWayiFrees"));
        RelativeLayout rltOpenWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "rltOpenWayiFrees"));
        TextView tvOpenWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "tvOpenWayiFrees"));
        Button btnOpenWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "btnOpenWayiFrees"));
        btnOpenWayiFrees.setTag("btnOpenWayiFrees");
        btnOpenWayiFrees.setOnClickListener(onClickListener);
        RelativeLayout rltHDownloadAPK = findViewById(MethodDef.getId(UpdateActivity.this, "rltHDownloadAPK"));
        TextView tvHDownloadAPK = findViewById(MethodDef.getId(UpdateActivity.this, "tvHDownloadAPK"));
        Button btnHDownloadAPK = findViewById(MethodDef.getId(UpdateActivity.this, "btnHDownloadAPK"));
        btnHDownloadAPK.setTag("btnHDownloadAPK");
        btnHDownloadAPK.setOnClickListener(onClickListener);

        rltNoWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "rltNoWayiFrees"));
        RelativeLayout rltInstallationWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "rltInstallationWayiFrees"));
        TextView tvInstallationWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "tvInstallationWayiFrees"));
        TextView tvInstallationWayiFreesA = findViewById(MethodDef.getId(UpdateActivity.this, "tvInstallationWayiFreesA"));
        TextView tvInstallationWayiFreesB = findViewById(MethodDef.getId(UpdateActivity.this, "tvInstallationWayiFreesB"));
        TextView tvInstallationWayiFreesC = findViewById(MethodDef.getId(UpdateActivity.this, "tvInstallationWayiFreesC"));
        Button btnInstallationWayiFrees = findViewById(MethodDef.getId(UpdateActivity.this, "btnInstallationWayiFrees"));
        btnInstallationWayiFrees.setTag("btnInstallationWayiFrees");
        btnInstallationWayiFrees.setOnClickListener(onClickListener);
        RelativeLayout rltNDownloadAPK = findViewById(MethodDef.getId(UpdateActivity.this, "rltNDownloadAPK"));
        TextView tvNDownloadAPK = findViewById(MethodDef.getId(UpdateActivity.this, "tvNDownloadAPK"));
        Button btnNDownloadAPK = findViewById(MethodDef.getId(UpdateActivity.this, "btnNDownloadAPK"));
        btnNDownloadAPK.setTag("btnNDownloadAPK");
        btnNDownloadAPK.setOnClickListener(onClickListener);

        rltTitle.getLayoutParams().height = (int) (56 * displayScale.scaleWidth);
        ivCancel.getLayoutParams().width = (int) (56 * displayScale.scaleWidth);
        ivCancel.getLayoutParams().height = (int) (56 * displayScale.scaleWidth);
        vMask.getLayoutParams().width = (int) (56 * displayScale.scaleWidth);
        vMask.getLayoutParams().height = (int) (56 * displayScale.scaleWidth);

        // The divider stays exactly 1 px thick whatever the scale.
        vLine.getLayoutParams().height = 1;

        // All four action buttons share the same 301 by 76 design size, so they line up in both
        // layouts.
        btnOpenWayiFrees.getLayoutParams().width = (int) (301 * displayScale.scaleWidth);
        btnOpenWayiFrees.getLayoutParams().height = (int) (76 * displayScale.scaleWidth);

        btnHDownloadAPK.getLayoutParams().width = (int) (301 * displayScale.scaleWidth);
        btnHDownloadAPK.getLayoutParams().height = (int) (76 * displayScale.scaleWidth);

        btnInstallationWayiFrees.getLayoutParams().width = (int) (301 * displayScale.scaleWidth);
        btnInstallationWayiFrees.getLayoutParams().height = (int) (76 * displayScale.scaleWidth);

        btnNDownloadAPK.getLayoutParams().width = (int) (301 * displayScale.scaleWidth);
        btnNDownloadAPK.getLayoutParams().height = (int) (76 * displayScale.scaleWidth);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The raw display width and height decide the layout; a square screen falls into the
        // portrait branch.
        int[] size = new int[2];
        size[0] = display.getWidth();
        size[1] = display.getHeight();
        // Landscape: the versions sit side by side, and each action container below takes half the
        // screen width.
        if (size[0] > size[1]) {
            tvNewVersion.setPadding((int) (12.5 * displayScale.scaleWidth), (int) (18.75 * displayScale.scaleWidth), 0, (int) (18.75 * displayScale.scaleWidth));
            tvNowVersion.setPadding((int) (56.25 * displayScale.scaleWidth), (int) (18.75 * displayScale.scaleWidth), 0, (int) (18.75 * displayScale.scaleWidth));
            tvUpdateMode.setPadding((int) (12.5 * displayScale.scaleWidth), (int) (18.75 * displayScale.scaleWidth), 0, 0);

            rltHasWayiFrees.setPadding(0, (int) (50 * displayScale.scaleWidth), 0, 0);
            tvOpenWayiFrees.setPadding(0, 0, (int) (21.875 * displayScale.scaleWidth), 0);
            tvHDownloadAPK.setPadding(0, 0, (int) (21.875 * displayScale.scaleWidth), 0);

            tvInstallationWayiFrees.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvInstallationWayiFreesA.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvInstallationWayiFreesB.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvInstallationWayiFreesC.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, (int) (25 * displayScale.scaleWidth));

            // Integer division; on a 1920 px wide display each container is 960 px.
            rltOpenWayiFrees.getLayoutParams().width = size[0] / 2;
            rltHDownloadAPK.getLayoutParams().width = size[0] / 2;
            rltInstallationWayiFrees.getLayoutParams().width = size[0] / 2;
            rltNDownloadAPK.getLayoutParams().width = size[0] / 2;
        } else {
            // Portrait: only this branch pads the title, stacks the versions with taller gaps and
            // fixes the version row at 109 design units.
            tvTitle.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvNewVersion.setPadding((int) (12.5 * displayScale.scaleWidth), (int) (31.25 * displayScale.scaleWidth), 0, 0);
            tvNowVersion.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, (int) (31.25 * displayScale.scaleWidth));
            tvUpdateMode.setPadding((int) (12.5 * displayScale.scaleWidth), (int) (25 * displayScale.scaleWidth), 0, 0);

            rltHasWayiFrees.setPadding(0, (int) (25 * displayScale.scaleWidth), 0, 0);
            tvOpenWayiFrees.setPadding(0, 0, (int) (18.75 * displayScale.scaleWidth), 0);
            rltHDownloadAPK.setPadding(0, (int) (50 * displayScale.scaleWidth), 0, 0);
            tvHDownloadAPK.setPadding(0, 0, (int) (18.75 * displayScale.scaleWidth), 0);

            tvInstallationWayiFrees.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvInstallationWayiFreesA.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvInstallationWayiFreesB.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, 0);
            tvInstallationWayiFreesC.setPadding((int) (12.5 * displayScale.scaleWidth), 0, 0, (int) (25 * displayScale.scaleWidth));
            tvNDownloadAPK.setPadding((int) (12.5 * displayScale.scaleWidth), (int) (56.25 * displayScale.scaleWidth), 0, (int) (25 * displayScale.scaleWidth));

            rltVersion.getLayoutParams().height = (int) (109 * displayScale.scaleWidth);
        }

        // Showing and dismissing right away makes the dialog run its first-show setup now, so
        // later show() calls only redisplay it.
        showProgressBarDialog = new ShowProgressBarDialog(this);
        // The no-title feature has to be requested before the first show builds the dialog's
        // window content.
        showProgressBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showProgressBarDialog.show();
        showProgressBarDialog.dismiss();
    }

    private void getExtras() {
        // The launching intent is expected to carry extras; the keys read here are appName,
        // newVersion, nowVersion and apk.
        Bundle data = getIntent().getExtras();
        String appName = data.getString("appName");
        String newVersion = data.getString("newVersion");
        String nowVersion = data.getString("nowVersion");
        apk = data.getString("apk");

        // The title joins the app name with the localized "update" string, and each version line
        // puts its label first.
        tvTitle.setText(appName + MethodDef.getString(UpdateActivity.this, "update"));
        tvNewVersion.setText(MethodDef.getString(UpdateActivity.this, "new_version") + newVersion);
        tvNowVersion.setText(MethodDef.getString(UpdateActivity.this, "now_version") + nowVersion);

        // Only one of the two panels is made visible here, chosen by whether the package is
        // installed.
        if (checkWayiFrees()) {
            rltHasWayiFrees.setVisibility(View.VISIBLE);
        } else {
            rltNoWayiFrees.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; both catches leave
     * pi null, so the result is false.
     */
    private boolean checkWayiFrees() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo("com.velnotro.wayifrees", 0);
        } catch (PackageManager.NameNotFoundException e) {

        } catch (Exception e) {

        }

        return (pi != null);
    }

    /**
     * One shared listener dispatches on the view's tag; the download buttons in both panels lead
     * to the same downloadAPK action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            String tag = view.getTag().toString();
            if (tag.equals("ivCancel")) {
                cancel();
            } else if (tag.equals("btnOpenWayiFrees")) {
                openWayiFrees();
            } else if (tag.equals("btnHDownloadAPK")) {
                downloadAPK();
            } else if (tag.equals("btnInstallationWayiFrees")) {
                installationWayiFrees();
            } else if (tag.equals("btnNDownloadAPK")) {
                downloadAPK();
            }
        }
    };

    private void cancel() {
        this.finish();
    }

    private void openWayiFrees() {
        // The launch intent for the installed package carries this app's package name under the
        // "packageName" extra.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.velnotro.wayifrees");
        Bundle data = new Bundle();
        data.putString("packageName", getPackageName());
        intent.putExtras(data);
        startActivity(intent);
    }

    private void installationWayiFrees() {
        // The dialog is shown before the service starts, and path is set to a fixed installer URL
        // instead of the apk extra.
        showProgressBarDialog.show();
        path = "https://files.example/download/app/app.apk";
        download();
    }

    private void downloadAPK() {
        // With an empty apk value nothing happens at all: no dialog and no service start.
        if (!apk.equals("")) {
            showProgressBarDialog.show();
            // Must be assigned before download(), which reads path when it builds the intent.
            path = apk;
            download();
        }
    }

    /**
     * Sends an explicit intent to DownloadService with the URL under "url"; a repeat tap while the
     * service runs delivers another start request.
     */
    private void download() {
        Intent downloader = new Intent();
        Bundle data = new Bundle();
        downloader.setClass(UpdateActivity.this, DownloadService.class);
        data.putString("url", path);
        downloader.putExtras(data);
        startService(downloader);
    }

    /**
     * Returns the URL last handed to DownloadService, or the empty string if no download was
     * started.
     */
    public String GetUrl() {
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity window it belongs to.
        showProgressBarDialog.dismiss();
        // Clearing the static reference stops WayiSDKManager from holding a destroyed activity.
        WayiSDKManager.updateActivity = null;
    }
}
