package plugin.tpnapplovin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * Exemplo de wrapper para disponibilização de mediações. Esta classe estende TPNAdNetwork
 */
@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    private Activity app;
    private AppLovinSdk sdk;
    /**
     * A single slot shared by every screen. Whichever screen caches last overwrites the ad for all
     * of them.
     */
    private AppLovinAd cachedIntersitial;
    private AppLovinInterstitialAdDialog interstitialDialog;
    private AppLovinIncentivizedInterstitial incentivized;
    /**
     * Set true only by a successful preload and cleared when the ad is shown, so one preload
     * allows one show.
     */
    private boolean hasOffer = false;
    private boolean shouldGiveReward;
    private String incentivizedScreen;

    /**
     * Método obrigatório: chamado na inicialização do plugin, o bundle terá todos os params passados no main.lua da mediação
     * @param bundle Parametros configurados no main.lua da mediação
     */
    @Override
    protected void init(Bundle bundle) {
        app = TPNEnvironment.getActivity();
        incentivizedScreen = bundle.getString("incentivizedScreen");
        if (incentivizedScreen == null) {
            throw new NullPointerException("Missing incentivizedScreen");
        }
        // The SDK is initialized before the SDK instance and the incentivized object are created
        // from this activity.
        AppLovinSdk.initializeSdk(app);
        sdk = AppLovinSdk.getInstance(app);
        incentivized = AppLovinIncentivizedInterstitial.create(app);
    }

    /**
     * Método obrigatório: chamado para que a classe de cada ad format seja criada
     * Caso a mediação não possua este formato simplesmente remova a chamada
     */
    @Override
    protected void addWrappers() {
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    //-----------------------------------
    // Mediações devem implementar esta interface caso o formato esteja disponível

    /**
     * Método obrigatório: implementa como solicitar anúncios à mediação. A disponibilidade é
     * informada através do incentivizedWrapper.
     */
    @Override
    public void cacheIncentivized(@NonNull String screen) {
        // The screen argument is ignored. Availability is always reported under
        // incentivizedScreen.
        incentivized.preload(new IncentivizedVideoLoadListener());
    }

    /**
     * Método obrigatório: implementa como exibir o vídeo incentivado, caso haja um anúncio
     * carregado. O fechamento e a recompensa são informados através do incentivizedWrapper.
     */
    @Override
    public void showIncentivized(@NonNull String screen) {
        // With no loaded offer the show fails at once, so the caller waiting for the close is released.
        if (hasOffer) {
            // The reward flag is reset before showing, so a reward from an earlier ad cannot carry
            // over to this one.
            shouldGiveReward = false;
            hasOffer = false;
            incentivized.show(app, new AdRewardListener(), new VideoPlaybackListener(), new IncentivizedAdDisplayListener());
        } else {
            incentivizedWrapper.notifyFailed(incentivizedScreen);
        }
    }

    private class IncentivizedAdDisplayListener implements AppLovinAdDisplayListener {

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Reports closing with whatever the reward listener last set. A reward that is never
            // verified stays false.
            incentivizedWrapper.notifyClosed(incentivizedScreen, shouldGiveReward);
        }
    }

    private class AdRewardListener implements AppLovinAdRewardListener {

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            shouldGiveReward = false;
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
            shouldGiveReward = false;
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
            shouldGiveReward = false;
        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            shouldGiveReward = true;
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
            shouldGiveReward = false;
        }

    }

    /**
     * Shared by the incentivized and interstitial formats. Both notify video start and end the
     * same way.
     */
    private class VideoPlaybackListener implements AppLovinAdVideoPlaybackListener {

        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            notifyVideoStarted();
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            notifyVideoEnded();
        }

    }

    private class IncentivizedVideoLoadListener implements AppLovinAdLoadListener {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            hasOffer = true;
            incentivizedWrapper.notifyAvailabilityChanged(incentivizedScreen, true);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            hasOffer = false;
            incentivizedWrapper.notifyAvailabilityChanged(incentivizedScreen, false);
        }

    }

    //-----------------------------------

    //-----------------------------------
    // Mediações devem implementar esta interface caso o formato esteja disponível

    /**
     * Método obrigatório: implementa como exibir a tela intersticial. Caso não haja anúncio
     * cacheado, o fechamento é informado imediatamente através do interstitialWrapper.
     */
    @Override
    public void showInterstitial(String screen) {
        final String screenName = screen;
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, where adHidden also clears the cached ad.
                if (hasInterstitialReady(screenName)) {
                    interstitialDialog = AppLovinInterstitialAd.create(sdk, app);
                    interstitialDialog.setAdLoadListener(new InterstitialLoadListener());
                    interstitialDialog.setAdDisplayListener(new InterstitialShowListener());
                    interstitialDialog.setAdVideoPlaybackListener(new VideoPlaybackListener());
                    interstitialDialog.setAdClickListener(new InterstitialClickListener());
                    interstitialDialog.showAndRender(cachedIntersitial);
                } else {
                    // When no ad is cached, an immediate close is reported so the caller does not
                    // wait.
                    interstitialWrapper.notifyClosed(screenName);
                }
            }
        });
    }

    /**
     * Método obrigatório: implementa como solicitar anúncios à mediação. A disponibilidade é
     * informada através do interstitialWrapper.
     */
    @Override
    public void cacheInterstitial(String screen) {
        final String localScreen = screen;
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int errorCode) {
                interstitialWrapper.notifyAvailabilityChanged(localScreen, false);
            }

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                cachedIntersitial = appLovinAd;
                interstitialWrapper.notifyAvailabilityChanged(localScreen, true);
            }

        });
    }

    /**
     * Ignores the screen and only checks whether any interstitial is cached.
     */
    @Override
    public boolean hasInterstitialReady(String screen) {
        return cachedIntersitial != null;
    }

    private class InterstitialLoadListener implements AppLovinAdLoadListener {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Reports with a null screen, because this listener has no screen to attach.
            interstitialWrapper.notifyAvailabilityChanged(null, true);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            interstitialWrapper.notifyAvailabilityChanged(null, false);
        }
    }

    private class InterstitialClickListener implements AppLovinAdClickListener {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            interstitialWrapper.notifyClicked();
        }
    }

    private class InterstitialShowListener implements AppLovinAdDisplayListener {

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            interstitialWrapper.notifyClosed(null);
            // Clearing the shown ad after closing forces a new cacheInterstitial before the next show;
            // an ad cached while this one was displayed stays.
            if (cachedIntersitial == appLovinAd) {
                cachedIntersitial = null;
            }
        }
    }

    //-----------------------------------
}
