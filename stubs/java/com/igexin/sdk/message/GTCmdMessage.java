// Stand-in for the closed Getui push SDK's command-result message (com.igexin.sdk.message.GTCmdMessage).
// The app only names the type in a callback it leaves empty.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
