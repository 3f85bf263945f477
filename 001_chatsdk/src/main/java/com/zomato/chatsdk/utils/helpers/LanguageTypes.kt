/*
 * Lists languages with their two-letter ISO 639-1 codes in languageCode; to go from a code to a
 * constant, match languageCode across entries, since valueOf expects the constant name.
 */
package com.zomato.chatsdk.utils.helpers

enum class LanguageTypes(val languageCode: String) {
    ENGLISH("en"),
    HINDI("hi"),
    FRENCH("fr"),
    GERMAN("de"),
    SPANISH("es"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KOREAN("ko"),
    CHINESE("zh"),
    RUSSIAN("ru"),
    PORTUGUESE("pt"),
    BENGALI("bn"),
    URDU("ur"),
    TAMIL("ta"),
    TELUGU("te"),
    MARATHI("mr"),
    GUJARATI("gu"),
    PUNJABI("pa"),
    MALAYALAM("ml"),
    KANNADA("kn"),
    ODIA("or"),
    THAI("th"),
    ARABIC("ar"),
    TURKISH("tr"),
    VIETNAMESE("vi"),
    DUTCH("nl"),
    POLISH("pl"),
    UKRAINIAN("uk"),
    ROMANIAN("ro"),
    INDONESIAN("id"),
    MALAY("ms");
}
