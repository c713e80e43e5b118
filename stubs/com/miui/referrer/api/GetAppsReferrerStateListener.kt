// Stand-in for the GetApps referrer type that AppsFlyer links against and no registry serves.
package com.miui.referrer.api

interface GetAppsReferrerStateListener
