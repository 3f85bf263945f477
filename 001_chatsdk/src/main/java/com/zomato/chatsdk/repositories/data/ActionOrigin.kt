/*
 * Tells where a chat action was started: a generic actionable element, a silent tap, a Zia option,
 * the error state banner, the bottom actionable banner, one of the bottom sheets or a toast. The
 * name is logged with failed requests, and ChatMainWindowFragment.handleRequestAction groups the
 * request results by ordinal, so the order of the entries decides how a result is shown.
 */
package com.zomato.chatsdk.repositories.data

enum class ActionOrigin {
    GENERIC_ACTIONABLE,
    NO_PROGRESS,
    ZIA_OPTION,
    ERROR_STATE_BANNER,
    BOTTOM_ACTIONABLE_BANNER,
    BOTTOM_SHEET_TYPE_1,
    BOTTOM_SHEET_TYPE_FORM,
    TOAST_ACTION
}
