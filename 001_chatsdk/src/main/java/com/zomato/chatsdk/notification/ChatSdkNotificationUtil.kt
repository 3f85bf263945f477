/*
 * Builds and posts system notifications for support-chat push payloads, and clears them per
 * conversation. generateNotification reads the payload map and skips the conversation that ChatSdk
 * reports as active. It records a "conversationId~groupType" key in a shared preference set and
 * keeps the newest messages for that key as a stringified array, which become the inbox lines. The
 * notification id is the key's hashCode, so cancelNotificationsForConversation can rebuild it from
 * the stored set, cancel the notification and delete both the set entry and the message history.
 */
package com.zomato.chatsdk.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.zomato.chatsdk.activities.ChatSDKDeepLinkRouter
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.commons.helpers.getSafely
import com.zomato.ui.atomiclib.utils.getEllipsizedPrefixAndSuffixString
import com.zomato.zimageloader.ZImageLoader

object ChatSdkNotificationUtil {

    /**
     * True only when the payload has a deeplink whose parsed host is "unified-support"; a missing
     * deeplink gives false.
     */
    @JvmStatic
    fun isChatSdkNotification(data: Map<String, String>) = data["deeplink"]?.let { Uri.parse(it) }?.host == "unified-support"

    @JvmStatic
    fun generateNotification(
        context: Context,
        data: Map<String, String>,
        clientDeeplinkRouter: Intent,
        @DrawableRes smallIcon: Int,
        @DrawableRes largeIcon: Int,
        @ColorInt smallIconColor: Int,
    ) {

        val title = data["title"]
        val message = data["message"]
        val imgUrl = data["image_url"]
        val deeplink = data["deeplink"]
        val groupType = data["group_type"].orEmpty()

        val conversationId = deeplink?.let { ChatSDKDeepLinkRouter.extractIdFromDeepLink(it) }
        // A message for the active conversation is dropped before anything is stored or shown; if
        // no id can be extracted, this check is skipped.
        if (conversationId != null && conversationId == ChatSdk.activeConversationId) return

        // A null id still forms a key through the string template, e.g. "null~"; id "42" with an
        // empty group type gives "42~".
        val notificationIdString = "$conversationId~$groupType"

        // The same key always gives the same id, so a new message replaces that conversation's
        // earlier notification instead of adding another.
        val notificationId = notificationIdString.hashCode()

        // The set keeps each key once; cancelNotificationsForConversation reads it later to find
        // what to cancel.
        val prevIds = BasePreferencesManager.getStringSet("support_notification_ids", emptySet()).toMutableSet()

        prevIds.add(notificationIdString)

        BasePreferencesManager.putStringSet("support_notification_ids", prevIds)

        // Keep the last few messages of this conversation for the inbox style
        if (conversationId != null && message != null) {
            val prefKey = String.format("support_notify-%s-%s", conversationId, groupType)

            val msgList =
                BasePreferencesManager.getString(prefKey, "[]").deserializeStringifiedClass<Array<String>>()
                    ?.toMutableList() ?: mutableListOf()

            // Each message is shortened with a length limit of 100 before it is stored.
            msgList.add(message.getEllipsizedPrefixAndSuffixString("", "", 100))
            // Only the six newest entries are kept; a seventh message pushes out the oldest.
            BasePreferencesManager.putString(prefKey, msgList.takeLast(6).dataClassToString())
        }

        // Without an application context nothing is posted, although the key and message history
        // above are already saved.
        val applicationContext = ChatSdk.getApplicationContext() ?: return

        val notificationManager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        val appName = ChatSdk.getApplicationContext()?.let { context ->
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            // A labelRes of 0 means the label is not a string resource, so the non-localized label
            // is used.
            if (stringId == 0) applicationInfo.nonLocalizedLabel.toString()
            else context.getString(stringId)
        } ?: "UNIDENTIFIED_APP"

        val channelName = "Unified-Support: $appName"

        val channelId = "Unified-Support:" + applicationContext.packageName

        /*
          Create the NotificationChannel, but only on API 26+ because
          the NotificationChannel class is new and not in the support library
        */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelId, channelName, importance).apply {
                description = "Unified-Support Alerts"
            }
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager?.createNotificationChannel(mChannel)
        }

        // Using notificationId as the request code gives each key its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes its extras when the same key fires again.
        val pendingIntent = PendingIntent.getActivity(
            /* context = */ applicationContext,
            /* requestCode = */ notificationId,
            /* intent = */ clientDeeplinkRouter,
            /* flags = */ (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0) or
                    PendingIntent.FLAG_UPDATE_CURRENT
        )

        val inboxStyle = NotificationCompat.InboxStyle()

        // Reads back the list saved above, so the inbox shows up to six lines including this
        // message; with no conversation id it has no lines.
        val inboxLines = conversationId?.let { conversationId ->
            BasePreferencesManager.getString(
                String.format(
                    "support_notify-%s-%s",
                    conversationId,
                    groupType
                ), "[]"
            ).deserializeStringifiedClass<Array<String>>()
                ?.toMutableList()
        }

        inboxLines?.forEach {
            inboxStyle.addLine(it)
        }

        val builder = NotificationCompat.Builder(/* context = */ applicationContext, /* channelId = */ channelId)
            .setSmallIcon(smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, largeIcon))
            .setColor(smallIconColor)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setContentText(message)
            .setStyle(inboxStyle)
            .setContentIntent(pendingIntent)

        // A non-empty URL that yields a bitmap replaces the resource large icon.
        imgUrl?.let {
            if (it.isNotEmpty()) ZImageLoader.loadBitmap(it)?.apply {
                builder.setLargeIcon(this)
            }
        }

        notificationManager?.notify(
            notificationId,
            builder.build()
        )
    }

    /**
     * Splits each stored key at "~" and matches its first part against the given id.
     */
    fun cancelNotificationsForConversation(conversationId: String) {
        val notificationManager = ChatSdk.getApplicationContext()?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        BasePreferencesManager.getStringSet("support_notification_ids", emptySet()).toMutableSet().forEach {
            val compoundId = it.split("~")
            val conversationIdLocal =  compoundId.getSafely(0)
            if (conversationIdLocal == conversationId) {
                // The hashCode of the whole key matches the id used when the notification was
                // posted.
                notificationManager?.cancel(it.hashCode())
                // The set is read again for each match, so removals made earlier in this loop are
                // kept.
                BasePreferencesManager.getStringSet("support_notification_ids", emptySet()).toMutableSet().apply {
                    remove(it)
                    BasePreferencesManager.putStringSet("support_notification_ids", this)
                }
                // A key without a group part maps to an empty group, matching the history key
                // built when posting.
                val groupType = compoundId.getSafely(1)?:""
                BasePreferencesManager.remove(String.format("support_notify-%s-%s", conversationIdLocal, groupType))
            }
        }
    }
}
