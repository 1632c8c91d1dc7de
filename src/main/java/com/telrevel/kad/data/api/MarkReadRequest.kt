package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

// ── Mark Read ─────────────────────────────────────────────────────────────────

data class MarkReadRequest(@SerializedName("mark_all") val markAll: Int = 1)
