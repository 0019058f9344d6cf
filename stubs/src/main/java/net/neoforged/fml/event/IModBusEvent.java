// Stand-in for FML (marker of events posted on a mod's bus): written from the mod's calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
