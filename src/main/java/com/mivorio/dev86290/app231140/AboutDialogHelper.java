/*
 * Builds the themed About dialog and keeps its analytics notice in step with the analytics
 * setting. createAboutDialog inflates the layout through a style wrapper, fills in the version and
 * a clickable developer link, shows the separator, hides three other views, and shows the
 * analytics notice only while analytics is enabled. It then records an event and returns an
 * unshown dialog with an OK button. updateAnalyticsNotice re-reads the setting later for a dialog
 * made this way.
 */
package com.mivorio.dev86290.app231140;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper
{
  static AlertDialog createAboutDialog(Context context)
  {
    String title = String.format("About %s", context.getString(R.string.app_name));
    // The same wrapper is used for inflation and for the builder, so the view and the dialog frame
    // share the AboutDialog style.
    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
    View dialogView = View.inflate(themeWrapper, R.layout.about_dialog, null);
    TextView versionView = (TextView)dialogView.findViewById(R.id.app_version);
    if (versionView != null)
      versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
    TextView developerView = (TextView)dialogView.findViewById(R.id.app_developer);
    if (developerView != null)
    {
      // The movement method makes links in the HTML text respond to taps.
      developerView.setMovementMethod(LinkMovementMethod.getInstance());
      developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
      developerView.setVisibility(View.VISIBLE);
    }
    View view = dialogView.findViewById(R.id.about_separator);
    if (view != null)
      view.setVisibility(View.VISIBLE);
    view = dialogView.findViewById(R.id.about_mivorio);
    if (view != null)
      view.setVisibility(View.GONE);
    view = dialogView.findViewById(R.id.mivorio_logo);
    if (view != null)
      view.setVisibility(View.GONE);
    view = dialogView.findViewById(R.id.mivorio_banner);
    if (view != null)
      view.setVisibility(View.GONE);
    view = dialogView.findViewById(R.id.analytics_notice);
    if (view != null)
      view.setVisibility(Analytics.isEnabled(context) ? View.VISIBLE : View.GONE);
    // The event is recorded each time a dialog is built, whether or not it is later shown.
    Analytics.trackEvent("About Dialog", "Shown", null);
    return new AlertDialog.Builder(themeWrapper).setTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
  }

  static void updateAnalyticsNotice(Dialog dialog)
  {
    // Does nothing until Analytics is initialized, leaving the visibility that was chosen when the
    // dialog was built.
    if (Analytics.isInitialized())
    {
      View noticeView = dialog.findViewById(R.id.analytics_notice);
      if (noticeView != null)
        noticeView.setVisibility(Analytics.isEnabled(dialog.getContext()) ? View.VISIBLE : View.GONE);
    }
  }

  private static String getAppVersion(Context context)
  {
    String version = "";
    try
    {
      // Only versionName is read, whatever the flag. NameNotFoundException leaves the empty
      // string.
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return version;
  }
}
