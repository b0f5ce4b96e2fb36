// Stand-in for the JNI helpers' annotation: marks members that native code calls.
package com.spotify.jni.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface UsedByNativeCode {
}
