/*
 * Binds a list of saved AccountEntry values to list rows for the account drop-down, showing only
 * each entry's username. Row views are reused through a holder stored in the view tag, so
 * inflation and the TextView cast happen once per row view.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.store.AccountEntry

internal class AccountAdapter(private val accounts: MutableList<AccountEntry>) : BaseAdapter() {
    override fun getCount(): Int = accounts.size

    fun getAccount(position: Int): AccountEntry = accounts[position]

    override fun getItem(position: Int): Any = getAccount(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // Recycled views carry the holder set when they were first inflated.
            holder = convertView.tag as ViewHolder
        }
        val account = getAccount(position)
        holder.textView.text = account.username
        return view
    }

    private class ViewHolder(view: View) {
        /**
         * The item_account layout root must itself be a TextView, or this cast throws.
         */
        val textView: TextView = view as TextView
    }
}
