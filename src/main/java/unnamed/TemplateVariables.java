package unnamed;

import bank.MBank;

/**
 * Resolves "name", "id" and "id2" from the card, and any other name from the settings.
 */
final class TemplateVariables extends TemplateExpander
{
    private CardRecord card;

    TemplateVariables(CardRecord cr) { card = cr; }

    public final String lookup(String name, boolean forDisplay, String defaultValue)
    {
        if (name.equals("name"))
            return card.key;

        if (name.equals("id"))
            return card.value;

        if (name.equals("id2"))
            return card.note;

        // forDisplay is ignored here, and the default is whatever the expander passes in.
        return MBank.params.getParam(name, defaultValue);
    }
}
