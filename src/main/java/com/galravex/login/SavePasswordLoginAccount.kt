package com.galravex.login

import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql

/** Keeps an account and its password for the password login's drop-down, newest first. */
object SavePasswordLoginAccount {
    fun saveAccount(account: String, password: String) {
        val bean = PasswordLoginBean(account, password, System.currentTimeMillis())
        if (PasswordLoginSql.query().any { it.account == account }) PasswordLoginSql.update(bean) else PasswordLoginSql.insert(bean)
    }
}
