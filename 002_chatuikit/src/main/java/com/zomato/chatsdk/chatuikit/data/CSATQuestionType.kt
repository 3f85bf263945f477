/*
 * How a feedback (CSAT) question is answered: free text, one tag, or several tags.
 */
package com.zomato.chatsdk.chatuikit.data

enum class CSATQuestionType {
    TEXT,
    SINGLE_SELECT,
    MULTI_SELECT
}
