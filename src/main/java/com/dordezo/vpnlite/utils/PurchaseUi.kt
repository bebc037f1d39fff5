/*
 * Fills the subscription screen from a list of SKU prices and tints progress bars.
 * updatePurchaseViews looks up the activity's price, info and popup views by id, hides the loading
 * spinners and writes each recognized plan's price. It adds a comparison line when both plans are
 * present and a per-month popup figure when the yearly plan is present.
 */
package com.dordezo.vpnlite.utils

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.sdk.SkuPrice

object PurchaseUi {

    fun setProgressBarColor(context: Context, bar: ProgressBar, @ColorRes colorId: Int) {
        // Below Lollipop the indeterminate drawable is wrapped, tinted with the resolved color and
        // unwrapped back onto the bar. Newer versions pass the drawable, the color and the SRC_IN
        // mode to setTintCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val drawable = DrawableCompat.wrap(bar.indeterminateDrawable)
            DrawableCompat.setTint(
                drawable, ContextCompat.getColor(context, colorId)
            )
            bar.indeterminateDrawable = DrawableCompat.unwrap(drawable)
        } else {
            setTintCompat(
                bar.indeterminateDrawable, ContextCompat.getColor(
                    context, colorId
                ), TintMode.SRC_IN
            )
        }
    }

    fun updatePurchaseViews(activity: AppCompatActivity, skuList: ArrayList<SkuPrice>) {
        // An empty list leaves the screen through the back action before any view is looked up.
        if (skuList.isEmpty()) {
            activity.onBackPressed()
            return
        }

        val monthProgressBar = activity.findViewById<ProgressBar>(R.id.monthProgressBar)
        val yearProgressBar = activity.findViewById<ProgressBar>(R.id.yearProgressBar)
        val priceMonthTV = activity.findViewById<TextView>(R.id.priceMonthTV)
        val priceYearTV = activity.findViewById<TextView>(R.id.priceYearTV)
        val infoIV = activity.findViewById<ImageView>(R.id.infoIV)
        val infoTV = activity.findViewById<TextView>(R.id.infoTV)
        val popupTV = activity.findViewById<TextView>(R.id.popupTV)

        monthProgressBar.visibility = View.GONE
        yearProgressBar.visibility = View.GONE
        priceMonthTV.visibility = View.VISIBLE
        priceYearTV.visibility = View.VISIBLE

        var monthSkuPrice: SkuPrice? = null
        var yearSkuPrice: SkuPrice? = null
        for (skuPrice in skuList) {
            // Only the two exact SKU strings below map to a price view, and any other SKU is
            // skipped. A repeated SKU overwrites the earlier text and stored price.
            val tv: TextView?
            tv = when (skuPrice.sku) {
                "com.android.dordezo.vpnlite.1month.turbo.v1" -> {
                    monthSkuPrice = skuPrice
                    priceMonthTV
                }

                "com.android.dordezo.vpnlite.1year.turbo.v1" -> {
                    yearSkuPrice = skuPrice
                    priceYearTV
                }

                else -> null
            }
            tv?.text = formatPrice(skuPrice)
        }

        // The comparison line needs both plans. priceMonth is twelve monthly payments, and the
        // percentage is the year price divided by that total, times 100, truncated by toInt.
        if (monthSkuPrice != null && yearSkuPrice != null) {
            infoIV.visibility = View.VISIBLE
            infoTV.visibility = View.VISIBLE
            val priceMonth = monthSkuPrice.price * 12
            val priceYear = yearSkuPrice.price

            val savingPercentage = "${
                (priceYear / priceMonth * 100).toInt()
            }%"

            val pattern = "%s ${monthSkuPrice.formatPattern()}"
            // The sum is the twelve-month total minus the year price, with a space after the
            // currency symbol: a month price of 10 and a year price of 60 give 120 - 60 = 60.
            val savingSum =
                String.format(
                    pattern,
                    monthSkuPrice.currency.symbol,
                    (priceMonth - priceYear).toFloat()
                )

            infoTV.text = activity.getString(
                R.string.SAVING_PERCENTAGE_OR_SUM, savingPercentage, savingSum
            )
        }
        // The popup shows the year price spread over twelve months, with no space after the
        // symbol, for example 60 / 12 = 5.
        if (yearSkuPrice != null) {
            val pattern = "%s${yearSkuPrice.formatPattern()}"
            val priceText =
                String.format(pattern, yearSkuPrice.currency.symbol, (yearSkuPrice.price / 12).toFloat())
            popupTV.text = activity.getString(R.string.LIKE_IF_YOU_PAY, priceText)
        }
    }

    private fun formatPrice(skuPrice: SkuPrice): String {
        return skuPrice.currency.symbol + " " + skuPrice.formatPrice()
    }
}
