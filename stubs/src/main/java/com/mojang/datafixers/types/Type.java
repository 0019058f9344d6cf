// Stand-in for Minecraft 1.21.1 (DataFixerUpper type; only passed as null): written from the mod's calls.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
