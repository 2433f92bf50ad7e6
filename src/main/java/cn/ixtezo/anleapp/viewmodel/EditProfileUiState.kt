/*
 * Holds the edit-profile form fields, plus loading, success and error state for the screen.
 */
package cn.ixtezo.anleapp.viewmodel

data class EditProfileUiState(
    val username: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val isLoading: Boolean = false,
    val updateSuccess: Boolean = false,
    val error: String? = null
)
