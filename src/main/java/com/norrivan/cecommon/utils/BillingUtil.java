/*
 * Fetches VIP and coin price lists from the server and asks Google Play billing for the matching
 * SKU details, which it caches in CEStorage so the UI can show store prices. querySkuPricesAsync
 * fires both server requests. Each success hands its product ids to a helper that creates a new
 * IabHelper, waits for setup and then queries the inventory. The trim methods later turn a server
 * price into display strings, preferring cached store details and falling back to the server
 * values while nothing is cached.
 */
package com.norrivan.cecommon.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoinsPrice;
import com.norrivan.cecommon.data.PriceList;
import com.norrivan.cecommon.data.VipPrice;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_VipV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.billing.IabHelper;
import com.norrivan.cecommon.utils.billing.IabResult;
import com.norrivan.cecommon.utils.billing.Inventory;
import com.norrivan.cecommon.utils.billing.SkuDetails;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用来初始化google play billing
 */
public class BillingUtil
{
    static final int RC_REQUEST = 10001;

    private static final String TAG = BillingUtil.class.getSimpleName();

    /**
     * Gates every debug log in this class, including those written by complain.
     */
    private static final boolean c_IsDebugging = true;

    /**
     * Holds the last VIP price map the server returned and stays null until the first successful
     * reply.
     */
    public static Map<String, VipPrice> cachedServerPriceData = null;

    /**
     * 到服务器上查询价格，并将合适的数据存在本地
     */
    public static void querySkuPricesAsync()
    {
        // The two server requests are independent, so either list can be cached without the other.
        // A failure is only logged and is not retried.
        ServerUtil_VipV2.Price( new IServerRequestHandler<Map<String, VipPrice>>()
        {
            @Override
            public void success( Map<String, VipPrice> priceMap )
            {
                cachedServerPriceData = priceMap;
                // Cached before the store query, so the server data is kept even if billing setup
                // fails.
                querySkuPrices( priceMap );
            }

            @Override
            public void fail( Request request, @Nullable Response response, Exception e )
            {
                Log.w( TAG, "fail to query price" );
            }
        }, null );

        ServerUtil_VipV2.CoinsPriceList( new IServerRequestHandler<List<CoinsPrice>>()
        {
            @Override
            public void success( List<CoinsPrice> cEntities )
            {
                querySkuCoinPrices(cEntities);
            }

            @Override
            public void fail( Request request, @Nullable Response response, Exception e )
            {
                Log.w( TAG, "fail to query coin price" );
            }
        }, null);
    }

    private static void querySkuPrices( Map<String, VipPrice> productIdsInfos )
    {
        // base64-encoded public key of the app
        IabHelper mHelper = new IabHelper( DatingAppApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY" );


        // Collects the ProductId of every PriceList entry across all VIP tiers, passing duplicates
        // on as they are.
        final List<String> itemSkuIds = new ArrayList<>();
        for ( Map.Entry<String, VipPrice> priceInfo : productIdsInfos.entrySet() )
        {
            for ( PriceList p : priceInfo.getValue().PriceList )
            {
                itemSkuIds.add( p.ProductId );
            }
        }

        // Setup runs asynchronously, and the inventory query is issued only from its callback,
        // after setup reports success.
        mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished( IabResult result )
            {
                if ( c_IsDebugging )
                    Log.d( TAG, "Setup finished." );
                if ( !result.isSuccess() )
                {
                    complain( "Problem setting up in-app billing: " + result );

                    return;
                }
                if ( mHelper == null )
                    return;

                try
                {
                    // The true argument asks for item details along with the inventory, limited to
                    // the collected SKU ids. The callback stores inv as the VIP inventory without
                    // looking at result.
                    mHelper.queryInventoryAsync( true, itemSkuIds, new IabHelper.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished( IabResult result, Inventory inv )
                        {
                            // 将inventory设置给store.
                            CEStorage.inst().setSkuDetailInventory( inv );
                            if ( c_IsDebugging )
                                Log.i( TAG, "Got and save intentory:" + new Gson().toJson( inv ) );
                        }
                    } );

                } catch ( Exception e )
                {
                    // Exceptions from starting the query are only logged through complain.
                    complain( StringUtil.getStackTraceString( e ) );
                }
            }
        } );
    }
    private static void querySkuCoinPrices( List<CoinsPrice> data )
    {
        // base64-encoded public key of the app
        IabHelper mHelper = new IabHelper( DatingAppApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY" );


        // Coin SKUs are one ProductId per CoinsPrice, and their inventory goes to a separate slot,
        // so the VIP inventory is left as it is.
        final List<String> itemSkuIds = new ArrayList<>();
        for ( CoinsPrice p : data)
        {
            itemSkuIds.add( p.ProductId );
        }

        mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished( IabResult result )
            {
                if ( c_IsDebugging )
                    Log.d( TAG, "Setup finished." );
                if ( !result.isSuccess() )
                {
                    complain( "Problem setting up in-app billing: " + result );
                    return;
                }
                if ( mHelper == null )
                    return;

                try
                {
                    mHelper.queryInventoryAsync( true, itemSkuIds, new IabHelper.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished( IabResult result, Inventory inv )
                        {
                            // 将inventory设置给store.
                            CEStorage.inst().setCoinsSkuDetailInventory( inv );
                            if ( c_IsDebugging )
                                Log.i( TAG, "Got and save intentory:" + new Gson().toJson( inv ) );
                        }
                    } );

                } catch ( Exception e )
                {
                    complain( StringUtil.getStackTraceString( e ) );
                }
            }
        } );
    }

    /**
     * Logs only when debugging is on and shows nothing to the user.
     */
    private static void complain( String s )
    {
        if ( c_IsDebugging )
            Log.d( TAG, s );
    }

    /**
     * 从 硬数据 生成相应的显示在ui上的数据
     */
    public static class LocalPriceInfo
    {
        /**
         * Both fields are display strings, filled by trimWithLocalPrice.
         */
        public String dailyAverage;
        public String price;
    }
    public static class LocalCoinPriceInfo
    {
        public String price;
    }

    /**
     * 用 SkuDetails 来补充价格信息。
     */
    public static LocalPriceInfo trimWithLocalPrice( PriceList serverPrice )
    {
        // Starts from the server's price and daily average, so the UI has text before the store
        // inventory arrives.
        LocalPriceInfo p = new LocalPriceInfo();
        // set the default value
        p.price = serverPrice.Price + "";
        p.dailyAverage = serverPrice.DailyAverage;

        Inventory cached = CEStorage.inst().getSkuDetailInventory();
        if ( cached != null )
        {
            SkuDetails details = cached.getSkuDetails( serverPrice.ProductId );
            if (details != null)
            {
                // The store's localized price string replaces the server price, and the daily
                // average is recomputed from micros: 30,000,000 micros over 30 Days gives 1.00,
                // which is put into the daily_average_format string. A Days of 0 makes the float
                // division yield Infinity rather than throw.
                p.price = details.getPrice();
                p.dailyAverage = String.format( StringUtil.getString( R.string.daily_average_format ),
                        String.format("%.2f", (float)details.getPriceAmountMicros() / serverPrice.Days / 1000000f ));
            }
        }

        return p;
    }
    public static LocalCoinPriceInfo trimWithCoinLocalPrice( CoinsPrice serverPrice )
    {
        // Uses the same fallback as trimWithLocalPrice but fills only a price, and the store price
        // wins whenever details for ProductId are cached.
        LocalCoinPriceInfo p = new LocalCoinPriceInfo();
        // set the default value
        p.price = serverPrice.Price + "";

        Inventory cached = CEStorage.inst().getSkuDetailInventory();
        if ( cached != null )
        {
            SkuDetails details = cached.getSkuDetails( serverPrice.ProductId );
            if (details != null)
            {
                p.price = details.getPrice();
            }
        }

        return p;
    }
}
