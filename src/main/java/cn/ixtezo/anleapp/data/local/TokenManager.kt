package cn.ixtezo.anleapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps a single DataStore for "token_prefs" per process.
 */
private val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "token_prefs")
