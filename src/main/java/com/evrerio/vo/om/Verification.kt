package com.evrerio.vo.om

/**
 * @suppress
 **/
data class Verification(val vendorKey: String?, val verificationParams: String?, val verificationResources: List<String>?)
