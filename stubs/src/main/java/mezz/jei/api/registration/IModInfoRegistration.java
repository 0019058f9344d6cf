// Stand-in for JEI (mod search aliases, found with "@"): written from the mod's calls.
package mezz.jei.api.registration;

import java.util.Collection;

public interface IModInfoRegistration {
    void addModAliases(String modId, Collection<String> aliases);
}
