/*
 * Holds a fixed list of words and phrases flagged as inappropriate, in English and Portuguese.
 */
package com.pribetia.data.source.local

object InappropriateContentBlackList {

    /**
     * Entries keep the casing they are written with, such as "Fode" next to both "orgasm" and
     * "Orgasm", and listOf keeps the repeated "fuck". Any case folding or removal of duplicates is
     * left to the code that reads the list.
     */
    val blackList = listOf(
        "anal",
        "anus",
        "arse",
        "ass",
        "ass fuck",
        "ass hole",
        "assfucker",
        "asshole",
        "bastard",
        "bitch",
        "black cock",
        "boong",
        "cock",
        "cockfucker",
        "cocksuck",
        "cocksucker",
        "coon",
        "coonnass",
        "cunt",
        "cyberfuck",
        "dick",
        "fag",
        "faggot",
        "fuck",
        "fuckass",
        "gook",
        "hore",
        "mother fucker",
        "motherfuck",
        "motherfucker",
        "porn",
        "porno",
        "penis",
        "pornography",
        "pussy",
        "retard",
        "sadist",
        "sex",
        "cu",
        "slut",
        "fap",
        "son of a bitch",
        "tits",
        "Fode",
        "viagra",
        "whore",
        "xxx",
        "orgasm",
        "Orgasm",
        "Female Orgasm",
        "two girls one cup",
        "ejaculation",
        "orgasmo",
        "fuck",
        "foda-se",
        "fodase",
        "gemidao",
        "gemidão"
    )

}
