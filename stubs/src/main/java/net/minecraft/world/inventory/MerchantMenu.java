// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Slots 0 and 1 take the payment, slot 2 shows the selected offer's result when paid, then the player's 36
 * slots. quickMoveStack(player, 2) trades: takes the payment, runs the merchant's notifyTrade, gives the result.
 */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final SimpleContainer payment = new SimpleContainer(3) {
        @Override public void setChanged() { updateResult(); }
    };
    private int selection;

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        for (int i = 0; i < 3; i++) addSlot(new Slot(payment, i, 0, 0));
        for (int i = 0; i < 36; i++) addSlot(new Slot(playerInventory, i, 0, 0));
    }

    public void setSelectionHint(int index) {
        selection = index;
        updateResult();
    }

    private MerchantOffer selected() {
        var offers = trader.getOffers();
        return selection >= 0 && selection < offers.size() ? offers.get(selection) : null;
    }

    private void updateResult() {
        MerchantOffer offer = selected();
        // Only slot 0 is checked against the offer here, and out-of-stock offers still show a
        // result. The game also requires the second cost in slot 1 and shows nothing for an
        // out-of-stock offer.
        payment.getItems().set(2, offer != null && offer.satisfiedBy(payment.getItem(0)) ? offer.getResult().copy() : ItemStack.EMPTY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        MerchantOffer offer = selected();
        if (index != 2 || offer == null || !offer.satisfiedBy(payment.getItem(0))) return ItemStack.EMPTY;
        // Only cost A is taken here, while the game also takes the second cost from slot 1.
        payment.getItem(0).shrink(offer.getCostA().getCount());
        ItemStack result = offer.getResult().copy();
        trader.notifyTrade(offer);
        player.getInventory().add(result.copy());
        updateResult();
        return result;
    }

    @Override
    public boolean stillValid(Player player) { return trader.getTradingPlayer() == player; }

    @Override
    public void removed(Player player) {
        trader.setTradingPlayer(null);
        for (int i = 0; i < 2; i++) if (!payment.getItem(i).isEmpty()) player.getInventory().add(payment.removeItemNoUpdate(i));
    }
}
