/*
 * Supplies the hint and label texts for a camera capture flow in English, Russian or a default
 * language, one independent function per message. No text is cached, so a locale change takes
 * effect on the next call.
 */
package ui.strings

import app.locale.MyIdSdkConfig
import app.text.toSB

/**
 * Each message reads MyIdSdkConfig.locale.language on every call. Only "en" and "ru" match exactly;
 * any other language code gets the else text.
 */
object LocalizedMessages {

	/**
	 * Same three-branch shape as every other message here, so adding a language means adding a
	 * branch to each function.
	 */
	fun wipeCameraHint() = when (MyIdSdkConfig.locale.language) {
		"en" -> "Wipe the front camera of your device"
		"ru" -> "Протрите фронтальную камеру Вашего девайса"
		else -> "Qurilmangizning old kamerasi tiniqligiga ishonch hosil qiling (old kamerani artib qo'ying)"
	}

	fun faceLevelHint(): String = when (MyIdSdkConfig.locale.language) {
		"en" -> "Hold your device at face level"
		"ru" -> "Держите Ваш девайс на уровне лица"
		else -> "Smartfoningizni yuzingiz balandligida saqlang"
	}

	fun lightingHint() = when (MyIdSdkConfig.locale.language) {
		"en" -> "Make sure the room is well lit, otherwise go to a window or walk into a more lit room"
		"ru" -> "Убедитесь, что помещение достаточно освещенное, в ином случае подойдите к окну или пройдите в более освещенное помещение"
		else -> "Xona yetarlicha yoritilganligiga ishonch hosil qiling, aks holda yorug' xonaga o'ting"
	}

	fun sendingPhotoLabel() = when (MyIdSdkConfig.locale.language) {
		"en" -> "Sending photo"
		"ru" -> "Отправка фото"
		else -> "Rasm yuborilmoqda"
	}

	/**
	 * The label ends in a space and the organization phone number is appended directly after it; a
	 * phone number of "123" in English gives "Customer Service 123".
	 */
	fun customerServiceLabel() = when (MyIdSdkConfig.locale.language) {
		"en" -> "Customer Service ".toSB().append(MyIdSdkConfig.organizationDetails.phoneNumber)
			.toString()

		"ru" -> "Служба поддержки пользователей ".toSB()
			.append(MyIdSdkConfig.organizationDetails.phoneNumber).toString()

		else -> "Mijozlarga xizmat ko'rsatish ".toSB()
			.append(MyIdSdkConfig.organizationDetails.phoneNumber)
			.toString()
	}

	/**
	 * Shown when the captured image is rejected as poor or blurry.
	 */
	fun badImageMessage() = when (MyIdSdkConfig.locale.language) {
		"en" -> "Bad or blurry image"
		"ru" -> "Размытая фотография"
		else -> "Sur'atning sifati past yoki sur'at xira"
	}

}
