package com.evrerio.pojo

/**
 * An ad-choices entry of the SDK's configuration.
 */
class AdChoicesInfo
