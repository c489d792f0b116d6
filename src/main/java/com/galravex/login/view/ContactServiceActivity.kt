/*
 * Shows a static contact-service page: it inflates the contact_service layout by name, applies the
 * base window background and closes when the back image is tapped.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView

import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils

class ContactServiceActivity : BaseActivity() {

    lateinit var back:ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "contact_service"))
        setWindowBg()

        back = findViewById(ProxyUtils.getControl(this, "ivback"))
        back.setOnClickListener { finish() }
    }


}
