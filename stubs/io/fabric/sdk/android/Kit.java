// Stand-in for io.fabric.sdk.android.Kit (Fabric is not served by Maven Central): a component
// handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Declares none of Kit's abstract methods, such as getVersion.
 */
public abstract class Kit {
}
