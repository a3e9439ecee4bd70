package plugin.tpnadzone;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.fractionalmedia.sdk.AdRequest;
import com.fractionalmedia.sdk.AdRequestListener;
import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.InitializationListener;
import com.fractionalmedia.sdk.RewardedAdRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exemplo de wrapper para disponibilização de mediações. Esta classe estende TPNAdNetwork.
 * Quando criar um novo template trocar o nome e implementação desta classe.
 */
@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    /**
     * Cached requests keyed by screen name. An entry is removed as soon as it is shown, so each
     * cached ad can be shown only once. Guarded by this loader, as the game's thread and the UI
     * thread both use them.
     */
    private HashMap<String, AdRequest> interstitialRequests = new HashMap<>();
    private HashMap<String, AdRequest> incentivizedRequests = new HashMap<>();
    /**
     * Raw maps taken from the init bundle. Each maps a screen name to an AdZone zone id, and
     * values are cast to String when read.
     */
    private HashMap interstitialIds;
    private HashMap incentivizedIds;
    private String incentivizedScreen;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    // Tarefas enfileiradas até o AdZone terminar a inicialização; null depois disso
    private ArrayList<Runnable> afterInitRunnable = new ArrayList<>();

    public LuaLoader() {

    }

    /**
     * Can be called up to twice per start, from the success or failure callback and right after
     * Start. The null check inside the lock makes only the first call drain the queue.
     */
    private void onInit() {
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs under the same lock as runOnUiThreadAfterInit, so a task cannot be added
                // after the loop and then left unrun.
                synchronized (LuaLoader.this) {
                    if (afterInitRunnable != null) {
                        for (Runnable runnable : afterInitRunnable) {
                            runnable.run();
                        }
                        afterInitRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * Either queues the task until AdZone initialization finishes or posts it to the UI thread
     * right away. Queued tasks also run on the UI thread, inside onInit's runnable.
     */
    private void runOnUiThreadAfterInit(Runnable runnable)
    {
        synchronized (this) {
            if (afterInitRunnable != null) {
                afterInitRunnable.add(runnable);
            } else {
                TPNEnvironment.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Método obrigatório: chamado na inicialização do plugin, o bundle terá todos os params passados no main.lua da mediação
     * @param bundle Bundle com os parâmetros do usuário
     */
    @Override
    protected void init(Bundle bundle) {
        // All three parameters are required. A missing one throws a NullPointerException here,
        // before AdZone is started.
        interstitialIds = (HashMap) bundle.getSerializable("interstitialIds");
        incentivizedIds = (HashMap) bundle.getSerializable("incentivizedIds");
        incentivizedScreen = bundle.getString("incentivizedScreen");

        if (interstitialIds == null) {
            throw new NullPointerException("Missing interstitialIds");
        }

        if (incentivizedIds == null) {
            throw new NullPointerException("Missing incentivizedIds");
        }

        if (incentivizedScreen == null) {
            throw new NullPointerException("Missing incentivizedScreen");
        }

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = TPNEnvironment.getActivity();
                // Success and failure both release the queue, so caching still proceeds when
                // AdZone fails to initialize.
                AdZone.Start(activity.getApplication(), new InitializationListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("TPAds", "AdZone initialized successfully.");
                        onInit();
                    }

                    @Override
                    public void onFailure(AdZoneError error) {
                        Log.d("TPAds", "AdZone init failure: " + error.toString());
                        onInit();
                    }
                }, null);
                // Also releases the queue right after Start is called, without waiting for either
                // callback. Whichever onInit call runs first drains the queue.
                onInit();
            }
        });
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

    /**
     * Show is posted to the UI thread, but the entry is removed on the calling thread straight
     * away. If no request is cached for the screen, nothing is shown and nothing is notified.
     */
    private synchronized void showAd(HashMap<String, AdRequest> instances, final String screen) {

        final AdRequest request = instances.get(screen);
        if (request != null) {
            TPNEnvironment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyVideoStarted();
                    request.Show();
                }
            });

            // Removing the entry means hasAd reports false for this screen until it is cached
            // again.
            instances.remove(screen);
        }

    }

    /**
     * Returns true only when a request exists for the screen and is in the READYTOSHOW state. A
     * request that is still loading or has failed counts as not ready.
     */
    private synchronized boolean hasAd(HashMap<String, AdRequest> instances, String screen) {
        AdRequest request = instances.get(screen);

        if (request != null) {
            return request.getAdRequestState() == AdRequest.AdZoneAdRequestState.READYTOSHOW;
        }

        return false;
    }

    //-----------------------------------
    // Mediações devem implementar esta interface caso o formato esteja disponível

    /**
     * Método obrigatório: implementa como chamar a tela intersticial. Obrigatório apenas caso
     * a mediação possua este formato.
     */
    @Override
    public void showInterstitial(String screen) {
        showAd(interstitialRequests, screen);
    }

    /**
     * Método obrigatório: implementa como solicitar anúncios à mediação. A disponibilidade é
     * informada através do interstitialWrapper.
     */
    @Override
    public void cacheInterstitial(String screen) {
        // The id is looked up now, not when the queued task runs. A screen missing from
        // interstitialIds gives a null id.
        final String interstitialId = (String) interstitialIds.get(screen);
        final String finalScreen = screen;

        runOnUiThreadAfterInit(new Runnable() {
            @Override
            public void run() {
                Activity activity = TPNEnvironment.getActivity();
                AdRequest request = AdZone.Interstitial(activity.getApplicationContext(), interstitialId, new AdRequestListener() {
                    @Override
                    public void OnLoaded(AdRequest adRequest) {
                        interstitialWrapper.notifyAvailabilityChanged(finalScreen, true);
                    }

                    @Override
                    public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
                        Log.d("TPAds", "Failed to load interstitial for screen " + finalScreen + "with id " + interstitialId + ": " + adZoneError.toString());
                        interstitialWrapper.notifyAvailabilityChanged(finalScreen, false);
                    }

                    @Override
                    public void OnClicked(AdRequest adRequest) {
                        interstitialWrapper.notifyClicked();
                    }

                    @Override
                    public void OnExpanded(AdRequest adRequest) {
                    }

                    @Override
                    public void OnCollapsed(AdRequest adRequest) {
                        interstitialWrapper.notifyClosed(finalScreen);
                        notifyVideoEnded();
                    }
                });

                // Stored before loading completes, so hasAd must also check the state. Caching the
                // same screen again replaces the earlier request.
                synchronized (LuaLoader.this) {
                    interstitialRequests.put(finalScreen, request);
                }
            }
        });
    }

    /**
     * Retorna se há uma tela intersticial cacheada e pronta para ser exibida.
     *
     * @return {@code true} se houver anúncio, {@code false} caso contrário.
     */
    @Override
    public boolean hasInterstitialReady(String screen) {
        return hasAd(interstitialRequests, screen);
    }


    //-----------------------------------

    //-----------------------------------
    // Mediações devem implementar esta interface caso o formato esteja disponível

    /**
     * Método obrigatório: implementa como solicitar anúncios à mediação. Sempre usa a tela
     * configurada em incentivizedScreen; a disponibilidade é informada através do incentivizedWrapper.
     */
    @Override
    public void cacheIncentivized(@NonNull String screen) {
        // The screen argument is ignored. Every rewarded request uses the configured
        // incentivizedScreen, both as the map key and for its id.
        final String finalScreen = incentivizedScreen;
        final String incentivizedId = (String) incentivizedIds.get(finalScreen);

        runOnUiThreadAfterInit(new Runnable() {
            @Override
            public void run() {
                Activity activity = TPNEnvironment.getActivity();
                AdRequest request = AdZone.Rewarded(activity.getApplicationContext(), incentivizedId, new RewardedAdRequestListener() {

                    // Set by the SDK before collapse when the user earns the reward, and passed to
                    // notifyClosed. Each cached request has its own listener, so this flag starts
                    // false for every new ad.
                    private boolean shouldReward = false;

                    @Override
                    public void shouldRewardUser() {
                        shouldReward = true;
                    }

                    @Override
                    public void OnLoaded(AdRequest adRequest) {
                        incentivizedWrapper.notifyAvailabilityChanged(finalScreen, true);
                    }

                    @Override
                    public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
                        incentivizedWrapper.notifyAvailabilityChanged(finalScreen, false);
                    }

                    @Override
                    public void OnClicked(AdRequest adRequest) {
                        incentivizedWrapper.notifyClicked(finalScreen);
                    }

                    @Override
                    public void OnExpanded(AdRequest adRequest) {
                    }

                    @Override
                    public void OnCollapsed(AdRequest adRequest) {
                        Log.d("TPAds", "AdZone incentivized closed.");
                        incentivizedWrapper.notifyClosed(finalScreen, shouldReward);
                        notifyVideoEnded();
                    }

                });

                synchronized (LuaLoader.this) {
                    incentivizedRequests.put(finalScreen,request);
                }
            }
        });
    }

    /**
     * Método obrigatório: implementa como exibir o vídeo incentivado. Exibe o anúncio cacheado
     * para a tela configurada em incentivizedScreen; o fechamento e a recompensa são informados
     * através do incentivizedWrapper.
     */
    @Override
    public void showIncentivized(@NonNull String screen) {
        // Also uses incentivizedScreen and not the argument, so that it matches the key used in
        // cacheIncentivized.
        showAd(incentivizedRequests, incentivizedScreen);
    }

    //-----------------------------------
}
