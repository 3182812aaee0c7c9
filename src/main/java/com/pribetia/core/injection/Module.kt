/*
 * Builds the Koin dependency graph: the database yields the DAO, which goes with the API client
 * into a shared repository, and view models get their dependencies by type.
 */
package com.pribetia.core.injection

import com.danikula.videocache.HttpProxyCacheServer
import com.pribetia.core.GlobalMediaPlayer
import com.pribetia.data.source.local.AppDatabase
import com.pribetia.data.source.local.FavoritesDAO
import com.pribetia.data.source.remote.ApiServiceSoup
import com.pribetia.features.home.presentation.viewmodel.FeedViewModel
import com.pribetia.features.home.repository.FeedRepository
import com.pribetia.features.search.presentation.viewmodel.SearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val repositoryModule =
    module {
        // single keeps one FeedRepository per Koin container, so every lookup shares it.
        single {
            FeedRepository(
                apiServiceSoup = get(),
                favoritesDAO = get(),
            )
        }
    }

val viewModelModule =
    module {
        viewModel {
            FeedViewModel(
                repository = get(),
            )
        }
        viewModel {
            SearchViewModel(
                repository = get(),
            )
        }
    }

val apiServiceClientModule = module {
    // factory reruns this lambda on each lookup, yet returns the same ApiServiceSoup reference.
    factory { ApiServiceSoup }
}

val cacheServerModule = module {
    single {
        HttpProxyCacheServer(get())
    }
}

val globalMediaPlayerModule = module {
    single { GlobalMediaPlayer }
}

val databaseModule = module {
    single<AppDatabase> {
        // get() here needs a Context bound in the container.
        AppDatabase.getInstance(context = get())
    }

    single<FavoritesDAO> {
        // Resolves the AppDatabase single above, so the DAO comes from that shared database.
        get<AppDatabase>().favoritesDao()
    }
}

val appModules = listOf(
    repositoryModule,
    viewModelModule,
    apiServiceClientModule,
    cacheServerModule,
    globalMediaPlayerModule,
    databaseModule,
)
