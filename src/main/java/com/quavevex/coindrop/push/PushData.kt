package com.quavevex.coindrop.push

data class PushData(
    val items: List<PushDataEntity>
)
