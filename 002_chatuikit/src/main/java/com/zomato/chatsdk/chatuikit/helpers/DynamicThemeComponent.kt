/*
 * Marks snippet data whose colours follow the chat's dynamic (custom) theme.
 */
package com.zomato.chatsdk.chatuikit.helpers

interface DynamicThemeComponent
