// Stand-in for the closed Getui push SDK's notification message
// (com.igexin.sdk.message.GTNotificationMessage). The app only names the type in callbacks it
// leaves empty.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
