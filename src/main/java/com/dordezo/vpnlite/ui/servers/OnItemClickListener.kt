/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.dordezo.vpnlite.ui.servers

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
