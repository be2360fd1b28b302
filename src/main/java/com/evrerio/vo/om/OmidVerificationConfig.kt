/*
 * Holds an ad type and a list of Verification entries, while its companion defines constant string
 * keys and getters that return some of them unchanged, so callers can use either form.
 */
package com.evrerio.vo.om

/**
 * @suppress
 **/
class OmidVerificationConfig(adType: String,val verifications: List<Verification>) {

    /**
     * Declared as var, unlike verifications, so the ad type can be reassigned after construction.
     */
    var adType:String = adType

    companion object{
         const val TYPE_KEY ="t"
         const val KEY_K= "k"
         const val PARAM_P="p"
         const val URL_KEY ="u"
         const val VERSION_KEY="v"
         const val DATA_KEY= "d"
         const val DATA_VERSION_KEY = "dv"
         const val NAME_KEY = "n"
         const val NAME_VERSION_KEY = "nv"
         /**
          * Has the same value as VERSION_KEY, so the two cannot be told apart by value.
          */
         const val VENDOR_VERSION_KEY = "v"

         const val VENDOR_KEY = "vendor"
         const val API_FRAMEWORK_KEY= "apiFramework"
         const val OMID_KEY= "omid"
         const val JAVASCRIPT_RESOURCE_KEY = "JavaScriptResource"
         const val VERIFICATION_PARAMETERS_KEY ="VerificationParameters"

        fun getDataKey() = DATA_KEY

        fun getDataVersionKey() = DATA_VERSION_KEY

        fun getNameKey() = NAME_KEY

        fun getNameVersionKey() = NAME_VERSION_KEY

        fun getVendorVersionKey() = VENDOR_VERSION_KEY



        fun getTypeKey() = TYPE_KEY

        fun getKeyKey() = KEY_K

        fun getParamKey() = PARAM_P

        fun getVersionKey() = VERSION_KEY

        fun getUrlKey() = URL_KEY
    }
}
