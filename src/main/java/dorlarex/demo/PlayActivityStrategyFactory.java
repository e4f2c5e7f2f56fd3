/*
 * Maps a strategy key to a new player strategy bound to the given PlayActivity: HM_STRATEGY yields
 * HMPlayActivityStrategy, HK_STRATEGY yields HKPlayActivityStrategy, any other key yields null.
 * The two methods differ only in the boolean passed to the constructor, true for the public one
 * and false for the package-private one.
 */
package dorlarex.demo;

/**
 * 视频播放器采用策略模式，通过工厂创建出同一个视频播放器的类
 * 
 */
public class PlayActivityStrategyFactory {
    public static final String HK_STRATEGY = "hkstrategy";
    public static final String HM_STRATEGY = "hmstrategy";

    public static IPlayActivityStrategy getOneNewStrategy(PlayActivity playActivity, String strategykey) {
        // Calling equals on the constant lets a null key fall through to return null instead of
        // throwing.
        if (HM_STRATEGY.equals(strategykey)) {
            return new HMPlayActivityStrategy(playActivity, true);
        } else if (HK_STRATEGY.equals(strategykey)) {
            return new HKPlayActivityStrategy(playActivity, true);
        }
        return null;
    }

    static IPlayActivityStrategy getOneNewStrategyNotCreateHandler(PlayActivity playActivity, String strategykey) {
        if (HM_STRATEGY.equals(strategykey)) {
            return new HMPlayActivityStrategy(playActivity, false);
        } else if (HK_STRATEGY.equals(strategykey)) {
            return new HKPlayActivityStrategy(playActivity, false);
        }
        return null;
    }
}
