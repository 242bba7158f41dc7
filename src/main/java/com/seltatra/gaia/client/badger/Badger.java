/*
 * Collects badge-count updates from three sources and forwards each one as a BadgerInfo to
 * ActivityServiceProxy.setBadgeInfo. A static initializer fills two registries before any call:
 * handlers keyed by broadcast intent action, and handlers for content provider URIs, whose
 * UriMatcher codes are their list positions. handleBroadcastBadger and handleProviderBadger look
 * up a handler, let it parse the intent or call into a BadgerInfo, and pass the result to
 * sendBadger. updateBadger builds the info from a Notification instead. sendBadger fills in the
 * host package name when the parsed info lacks one.
 */
package com.seltatra.gaia.client.badger;

import android.app.Notification;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.remote.BadgerInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class Badger {
  private static final String TAG = GaiaConstants.getClassTag(Badger.class);
  /**
   * Maps an intent action to the handler that parses it, so there is one handler per action.
   */
  private static HashMap<String, ActionBadgerHandler> handlersByAction;
  /**
   * Indexed by the UriMatcher code assigned in registerProviderHandler.
   */
  private static ArrayList<ProviderBadgerHandler> providerHandlers;
  /**
   * Built with NO_MATCH as the root code, so a URI that matches nothing yields NO_MATCH.
   */
  private static UriMatcher uriMatcher;
  private static NotificationBadgerHandler notificationHandler;
  static {
    handlersByAction = new HashMap<String, ActionBadgerHandler>();
    providerHandlers = new ArrayList<ProviderBadgerHandler>();

    // register action badger
    Badger.registerActionHandler(new BrandBadgerHandlers.SonyHandler());
    Badger.registerActionHandler(new BrandBadgerHandlers.HtcShortcutHandler());
    Badger.registerActionHandler(new BrandBadgerHandlers.HtcNotificationHandler());
    Badger.registerActionHandler(new BrandBadgerHandlers.ApexHandler());
    Badger.registerActionHandler(new BrandBadgerHandlers.SolidHandler());
    Badger.registerActionHandler(new BrandBadgerHandlers.OppoHandler());
    Badger.registerActionHandler(new BrandBadgerHandlers.VivoHandler());
    Badger.registerActionHandler(new ActionBadgerHandlers.BadgeCountUpdateHandler());
    Badger.registerActionHandler(new ActionBadgerHandlers.ApplicationMessageUpdateHandler());
    Badger.registerActionHandler(new ActionBadgerHandlers.AdwCounterHandler());

    // register provider badger
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    Badger.registerProviderHandler(new ProviderBadgerHandlers.SamsungHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.NovaHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.SonyHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.EverythingMeHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.HuaweiHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.ZukHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.YandexHandler());
    Badger.registerProviderHandler(new ProviderBadgerHandlers.ZteHandler());

    notificationHandler = new NotificationBadgerHandler();
  }

  private static void registerActionHandler(ActionBadgerHandler handler) {
    // A second handler with the same action replaces the first, so the later registration wins.
    handlersByAction.put(handler.getAction(), handler);
  }

  private static void registerProviderHandler(ProviderBadgerHandler handler) {
    Uri uri = Uri.parse(handler.getUri());
    String path = uri.getPath();
    // UriMatcher.addURI expects a path without a leading slash, so "/badge" becomes "badge".
    if (path != null && path.startsWith("/")) {
      path = path.substring(1);
    }
    Logger.debug(TAG, "initial: " + uri.toString() + "; authority:" + uri.getAuthority() + "; path=" + path);
    // The match code is the list size before the add, so it equals the handler's index. Adding to
    // the list before this line would shift every code by one.
    uriMatcher.addURI(uri.getAuthority(), path, providerHandlers.size());
    providerHandlers.add(handler);
  }

  public static boolean handleBroadcastBadger(Intent intent) {
    Logger.info(TAG, "enter handleBroadcastBadger", intent);
    // Actions with no registered handler are left for the caller, and so is a null action unless a
    // handler registered one.
    if (!handlersByAction.containsKey(intent.getAction())) {
      return false;
    }

    // parseIntent may return null, in which case sendBadger reports false.
    return sendBadger(handlersByAction.get(intent.getAction()).parseIntent(intent));
  }

  public static boolean handleProviderBadger(Method method, Object... args) {
    if (args == null || method == null) {
      return false;
    }
    try {
      // from API 18 on, the provider calls carry an extra leading argument
      int offset;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        offset = 1;
      } else {
        offset = 0;
      }

      String methodName = method.getName();
      Logger.info(TAG,"enter handleProviderBadger," +methodName ,(Object) args);

      Uri uri;
      // A call(...) carries a method name rather than a URI. A content URI is built with both
      // authority and path set to that name, so the same matcher can select the handler.
      if (methodName.equals("call")) {
        // A wrong argument type or too few arguments throws here and is caught below, giving
        // false.
        String callMethod = (String)args[offset];
        String arg = (String)args[offset+1];
        Bundle extras = (Bundle)args[offset+2];

        Logger.info(TAG,"call call:method="+callMethod+";arg="+arg+";",extras);
        Uri.Builder builder = new Uri.Builder();
        uri = builder.scheme("content")
                .authority(callMethod).path(callMethod).build();
      } else {
        // Other methods must carry a Uri at the offset position, for example args[1] on API 18 and
        // later.
        if (args.length < offset+1 || !(args[offset] instanceof Uri)) {
          return false;
        }
        uri = (Uri) args[offset];
      }

      Logger.info(TAG,"uri="+uri+";",providerHandlers);

      int handlerId = uriMatcher.match(Uri.parse(uri.toString()));
      // The size check keeps providerHandlers.get from being called with a code outside the list.
      if (handlerId == UriMatcher.NO_MATCH || handlerId >= providerHandlers.size()) {
        return false;
      }
      return sendBadger(providerHandlers.get(handlerId).parseCall(methodName, args));
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean updateBadger(String packageName, Notification notification) {
    BadgerInfo badgerInfo;
    // A missing notification is sent as a count of 0 for the package.
    if (notification == null) {
      badgerInfo = new BadgerInfo();
      badgerInfo.packageName = packageName;
      badgerInfo.badgerCount = 0;
    } else {
      // buildBadgerInfo may return null, in which case nothing is sent.
      badgerInfo = notificationHandler.buildBadgerInfo(packageName, notification);
    }

    if (badgerInfo != null) {
      sendBadger(badgerInfo);
    }
    return false;
  }

  public static boolean sendBadger(BadgerInfo badgerInfo) {
    // Returns true for any non-null info, even when the package name cannot be filled in and
    // nothing is forwarded.
    if (badgerInfo != null) {
      if (badgerInfo.packageName != null) {
        ActivityServiceProxy.getInstance().setBadgeInfo(badgerInfo);
      } else if (AppBindingClient.getInstance() != null && ClientContext.get().getHostPackageName() != null) {
        badgerInfo.packageName = ClientContext.get().getHostPackageName();
        ActivityServiceProxy.getInstance().setBadgeInfo(badgerInfo);
      }
      return true;
    }
    return false;
  }
}
