package com.management.bestspace.interfaces;

public interface UpgradeToPremium {
    void clickOnUpgradeToPremium();
}
