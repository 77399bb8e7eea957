/*
 * Wraps one purchase time string; two instances are equal when their times match, including when
 * both are null, which hashes as 0.
 */
package com.alvavex.fulfillmentkit.model

class SubscriptionPurchased {

		var purchase_time: String? =  null
				private set

		override fun equals(other: Any?): Boolean {
				if (this === other) return true
				if (other?.javaClass != SubscriptionPurchased::class.java) return false

				val purchased = other as SubscriptionPurchased
				return purchase_time == purchased.purchase_time
		}

		override fun hashCode(): Int {
				return purchase_time?.hashCode() ?: 0
		}
}
