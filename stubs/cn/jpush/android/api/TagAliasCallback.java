// Plain stand-in for a push service's answer to setting an alias; the app passes none, so it has no members.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
