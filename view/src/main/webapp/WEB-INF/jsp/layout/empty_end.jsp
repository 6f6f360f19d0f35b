</main>
