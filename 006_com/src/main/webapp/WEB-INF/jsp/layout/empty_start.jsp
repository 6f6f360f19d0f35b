<main>
