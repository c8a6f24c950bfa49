/*
 * Runs SDK set-up from a content provider's onCreate, which Android calls during app start-up
 * before the Application's onCreate. It starts the ad SDK first and GDPR handling second. Every
 * data operation is a stub that returns null or zero.
 */
package com.adsdk.android.ads.config

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.adsdk.internal.AdLog
import com.adsdk.internal.AdSdkInitializer
import com.adsdk.android.ads.gdpr.GdprManager

class OxInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        AdLog.log("OxInitProvider onCreate")
        // A failure in SDK init, including the cast when context is not an Application, is caught
        // and logged. The provider still goes on to GdprManager.init and returns true.
        kotlin.runCatching {
            AdSdkInitializer.init(context as Application)
        }.onFailure {
            AdLog.log("OxInitProvider onCreate error: ${it.message}")
        }
        GdprManager.init(context)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
