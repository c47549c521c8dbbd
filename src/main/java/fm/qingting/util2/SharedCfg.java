/*
 * Single-constant enum that gives a JVM-wide singleton; it declares no state or methods.
 */
package fm.qingting.util2;

public enum SharedCfg {

	INSTANCE;
}
