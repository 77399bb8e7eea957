package listeners

import android.view.View
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent
import de.greenrobot.event.EventBus

/**
 * A price button: asks the main screen to buy the product through the store. kind 1 is the
 * subscriptions list's button.
 */
class PurchaseClickListener(private val product: ProductInfo, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Posted on the default EventBus; the purchase happens only in whatever subscribes to
        // PurchaseProductEvent.
        EventBus.getDefault().post(PurchaseProductEvent(product))
    }
}
