/*
 * Handles Firebase push traffic. An incoming data map becomes a Message, which is acknowledged to
 * the server when it has an id and then given OTP handling. After that a high-priority
 * notification is shown that opens MainActivity with the message text. If parsing or OTP handling
 * throws DataException, the error is logged and no notification is shown. When the push token
 * changes and an older token is stored, the server is told synchronously about the old-to-new
 * swap.
 */
package ru.taltavia.faktura.jur.api.fcm

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ru.taltavia.faktura.jur.api.fcm.message.Message
import ru.taltavia.faktura.jur.api.network.RequestManager
import ru.taltavia.faktura.jur.api.network.request.AcceptedPushMessage
import ru.taltavia.faktura.jur.api.network.request.ChangePushId
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.NumberUtils
import ru.taltavia.faktura.jur.utils.UiUtils
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.exception.DataException
import ru.taltavia.faktura.network.exception.ResourcesException
import ru.taltavia.faktura.network.service.RequestService
import ru.taltavia.faktura.utils.FakturaLog

/**
 * Сервис для обработки push запросов
 */
class MyFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val from = message.from
        val messageWrap = message.data
        FakturaLog.i("MyFcmListenerService", "From: $from")
        FakturaLog.i("MyFcmListenerService", "Received: $messageWrap")
        var msg: Message? = null
        val context = baseContext
        val requestManager = RequestManager.getInstance()

        try {
            msg = Message.newInstanceFromMap(messageWrap)
            // The acknowledgement and its analytics are skipped for an empty id, but handleOtp
            // still runs.
            if (!TextUtils.isEmpty(msg.messageId)) {
                val messageType = messageWrap["messageType"] as String?
                Analytics.logPushReceived("push_received", messageType)
                requestManager.execute(AcceptedPushMessage(msg.messageId, messageType))
                Analytics.logPushReceived("push_accepted_request", messageType)
            }
            msg.handleOtp()
        } catch (e: DataException) {
            FakturaLog.e("MyFcmListenerService", "decrypt error", e)
            Analytics.recordException(e)
            // This reset also covers a message that parsed fine but failed in handleOtp, so the
            // notification block is skipped.
            msg = null
        }

        if (context != null && msg != null) {
            // One random value serves as both the PendingIntent request code and the notification
            // id. Each push therefore gets its own notification and intent, and
            // FLAG_UPDATE_CURRENT does not rewrite an earlier one's extras.
            val id = NumberUtils.RND_GENERATOR.nextInt()
            val intent = Intent(context, MainActivity::class.java)
                .setAction("n_p")
                .putExtra("text", msg.text)
            val contentIntent = PendingIntent.getActivity(
                context.applicationContext, id, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )
            val text = msg.text
            val builder = NotificationCompat.Builder(context, "1")
            val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
            // setLargeIcon needs a Bitmap, so the launcher drawable is drawn at its intrinsic size
            // onto a new canvas. If the drawable is missing, no large icon is set.
            val bitmap = if (drawable != null) {
                val iconBitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(iconBitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                iconBitmap
            } else {
                null
            }
            builder.setLargeIcon(bitmap)
            builder.setStyle(NotificationCompat.BigTextStyle().also {
                it.bigText(text)
            })
            builder.setContentText(text)
            builder.setLights(Color.GRAY, 500, 1500)
            builder.setContentIntent(contentIntent)
            builder.setAutoCancel(true)
            builder.setColor(UiUtils.ACCENT_COLOR)
            builder.setSmallIcon(R.mipmap.ic_notification)
            // A title is set only below API 24. From that level the system header shows the app
            // name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setContentTitle(context.getString(R.string.ab_title))
            }
            builder.priority = NotificationCompat.PRIORITY_HIGH
            val manager = NotificationManagerCompat.from(context)
            // If attaching the default sound or posting throws a RuntimeException, the
            // notification is posted once more without sound. A second failure propagates.
            try {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                manager.notify(id, builder.build())
            } catch (e: RuntimeException) {
                builder.setSound(null)
                manager.notify(id, builder.build())
            }
        }
    }

    /**
     * Nothing is sent when no token was stored before or when the stored token equals the new one.
     * The new token is not saved here. Only ResourcesException and CustomRequestException are
     * logged and swallowed; any other exception propagates.
     */
    override fun onNewToken(newToken: String) {
        val prefs = FakturaApp.getKeysPrefs()
        val oldToken = prefs.getString("regular_reg_id", null)
        if (oldToken != null && oldToken != newToken) {
            try {
                RequestService.syncCall(ChangePushId(oldToken, newToken))
            } catch (e: ResourcesException) {
                Analytics.recordException(e)
                FakturaLog.e("MyFcmListenerService", "onTokenRefresh error", e)
            } catch (e: CustomRequestException) {
                Analytics.recordException(e)
                FakturaLog.e("MyFcmListenerService", "onTokenRefresh error", e)
            }
        }
    }

}
