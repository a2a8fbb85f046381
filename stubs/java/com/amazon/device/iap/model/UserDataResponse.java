// Stand-in for the Amazon Appstore purchasing client (a billing service, not rebuilt): a user data answer (never requested here).
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
