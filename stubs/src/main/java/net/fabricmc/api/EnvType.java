// Stand-in for Fabric Loader's side names.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
