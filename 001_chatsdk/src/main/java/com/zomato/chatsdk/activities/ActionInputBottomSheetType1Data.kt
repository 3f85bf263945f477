/*
 * Serializable holder for a sheet's title, message, image, background colour, primary button and
 * two untyped lists; every field may be null, and the class has no behaviour.
 */
package com.zomato.chatsdk.activities

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ActionInputBottomSheetType1Data(
    val title: TextData?,
    val message: TextData?,
    val listData: ArrayList<*>?,
    val actionableButtons: ArrayList<*>?,
    val primaryAction: ButtonData?,
    val image: ImageData?,
    val bgColor: ColorData?
) : Serializable
