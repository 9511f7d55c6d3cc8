/*
 * Keeps one Runnable per order in polls and runs them all on a main-looper Handler. The map entry
 * serves as the "still polling" flag. It is also the identity that a reply checks, so answers for
 * a cancelled or replaced poll are discarded. start and requestStop both arrive through
 * onStartCommand. Every request's subscription goes into one CompositeDisposable, which is
 * disposed with the service.
 */
package com.norretix.seato.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.norretix.seato.event.CallCarWindowEvent
import com.norretix.seato.mvp.model.ContainerTruckModel
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

/**
 * Follows the truck call of each order it is started for: every few seconds it asks
 * orders/truck/call-status. While the answer is "0" (still calling) it posts
 * CallCarWindowEvent(orderId, true); any other answer, or requestStop, posts
 * CallCarWindowEvent(orderId, false) and ends the polling of that order. With no order left it
 * stops itself.
 */
class CallCarService : Service() {

    companion object {
        /**
         * The next check of a poll is scheduled only from a reply or error callback, so one poll
         * has at most one request in flight.
         */
        private const val INTERVAL = 5000L

        fun start(context: Context, orderId: String) {
            context.startService(Intent(context, CallCarService::class.java).putExtra("orderId", orderId))
        }

        fun requestStop(context: Context, orderId: String) {
            // This also goes through startService, so a stop can start a service that is not
            // running. onStartCommand then posts the false event through finish, finds polls empty
            // and stops again.
            context.startService(Intent(context, CallCarService::class.java).putExtra("orderId", orderId).putExtra("stop", true))
        }
    }

    private val mModel by lazy { ContainerTruckModel() }
    private val handler = Handler(Looper.getMainLooper())
    private val polls = mutableMapOf<String, Runnable>()
    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent without orderId, including a null intent, changes nothing but still reaches
        // the empty check below.
        val orderId = intent?.getStringExtra("orderId")
        if (orderId != null) {
            if (intent.getBooleanExtra("stop", false)) {
                finish(orderId)
            } else if (!polls.containsKey(orderId)) {
                // The Runnable passes itself to check, so a reply can tell whether its poll is
                // still the registered one.
                val poll = object : Runnable {
                    override fun run() = check(orderId, this)
                }
                polls[orderId] = poll
                // The first check runs at once on the main looper, not after INTERVAL.
                handler.post(poll)
            }
        }
        if (polls.isEmpty()) stopSelf()
        // The service is not restarted by the system if it is killed, and onDestroy posts no false
        // event for orders still polled.
        return START_NOT_STICKY
    }

    private fun check(orderId: String, poll: Runnable) {
        disposables.add(mModel.getCallStatus(orderId).subscribe({ result ->
            // A stop asked for while the request ran wins.
            if (polls[orderId] !== poll) return@subscribe
            // Example: status "succ" with data "0" schedules the next check 5000 ms later. "succ"
            // with any other data, or any other status, ends the order.
            if (result.status == "succ" && result.data == "0") {
                EventBus.getDefault().post(CallCarWindowEvent(orderId, true))
                handler.postDelayed(poll, INTERVAL)
            } else {
                finish(orderId)
                if (polls.isEmpty()) stopSelf()
            }
        }, {
            // A failed request is asked again at the next interval.
            if (polls[orderId] === poll) handler.postDelayed(poll, INTERVAL)
        }))
    }

    private fun finish(orderId: String) {
        // removeCallbacks drops a pending delayed run. For an order not in polls nothing is
        // removed, but the false event is still posted.
        polls.remove(orderId)?.let { handler.removeCallbacks(it) }
        EventBus.getDefault().post(CallCarWindowEvent(orderId, false))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending poll, and disposing the subscriptions stops replies from reaching a
        // destroyed service.
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
    }
}
