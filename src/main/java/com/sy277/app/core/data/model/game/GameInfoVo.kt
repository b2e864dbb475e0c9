package com.sy277.app.core.data.model.game

/** A game as the server sends it, with the gift pack, activity or new server that a result row is about. */
data class GameInfoVo(
    val gameid: Int = 0,
    val gamename: String = "",
    val genreName: String = "",
    val hot: Int = 0,
    val cardName: String = "",
    val activityTitle: String = "",
    val serverName: String = "",
    val beginTime: String = "",
)
